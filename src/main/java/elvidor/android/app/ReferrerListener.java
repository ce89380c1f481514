/*
 * Broadcast receiver that takes the "referrer" string extra of an incoming intent and prefixes it
 * with the deep link host from resources and a slash. It saves the result in the SharedPreferences
 * file named after the app package, under a key defined in resources.
 */
package elvidor.android.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import privaza.android.baselib.core.Logger;

public class ReferrerListener extends BroadcastReceiver {


    private SharedPreferences prefs;

    @Override
    public void onReceive(Context context, Intent arg1)
    {

        // Preferences are fetched again on every broadcast; the field carries no state between
        // calls.
        prefs = context.getSharedPreferences(
                context.getPackageName(), Context.MODE_PRIVATE);


        if(arg1 != null)
        {
            String rawReferrerString =  arg1.getStringExtra("referrer");

            if(rawReferrerString != null){
                // log the raw referrer string
                Logger.log("Deeplinking","Received the following intent " + rawReferrerString);

                // Build the deep link referrer url from the deep link host
                String fabricReferrerString =
                        context.getString(R.string.deep_link_host)+"/" + rawReferrerString;

                // store the deep link referrer url in the SharedPreferences
                SharedPreferences.Editor editor = prefs.edit();
                // Example: a host resource of "H" and a referrer of "a=b" store "H/a=b"; a later
                // referrer overwrites the earlier one.
                editor.putString(context.getString(R.string.deeplink_referrer_url),
                        fabricReferrerString);
                // commit writes synchronously, so the value is saved before onReceive returns.
                editor.commit();

                // log the stored url
                Logger.log("Deeplinking","deeplink_referrer_url stored in shared pref " + fabricReferrerString);

            }
            else{
                Logger.log("Deeplinking","rawReferrerString == null " );
            }
        }
    }

}
