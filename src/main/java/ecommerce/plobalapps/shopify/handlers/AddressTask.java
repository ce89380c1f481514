/*
 * Runs one local-database operation on a saved address and reports the outcome to a Messenger,
 * using the what code given to the constructor. dispatch compares the action string, ignoring
 * case, with localized resource strings and runs list, add, update or delete; an action matching
 * none of them sends nothing at all. Each operation opens a new ShopDatabaseHelper, fills a Bundle
 * with a REQUEST_STATUS flag, a TAG and a result stored under a resource-string key, and sends it.
 * Any exception is passed to ExceptionReportTask instead of a reply, so the receiver then gets no
 * message.
 */
package ecommerce.plobalapps.shopify.handlers;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;

import java.util.ArrayList;

import ecommerce.privaza.shopify.ShopifyAppResourceIds.ShopifyStringResourceIds;
import ecommerce.privaza.shopify.database.ShopDatabaseHelper;
import privaza.android.baselib.core.AppGlobals;
import privaza.android.baselib.core.ExceptionReportTask;
import privaza.android.baselib.model.AddressModel;

public class AddressTask {
    /**
     * Copied into every reply Message so the receiver can pair the reply with its request.
     */
    private int what;
    private Messenger messenger = null;
    private Context context = null;
    private AddressModel address;
    /**
     * Matched against resource strings in dispatch; update and list echo it back unchanged as TAG.
     */
    private String action;


    public AddressTask(int what, Messenger messenger, Context context, AddressModel address, String action) {
        this.what = what;
        this.messenger = messenger;
        this.context = context;
        this.action = action;
        this.address = address;
    }

    /**
     * action must be non-null, since equalsIgnoreCase is called on it; if two resource strings
     * matched, the first branch would win.
     */
    public void dispatch() {
        if (action.equalsIgnoreCase(this.context.getString(ShopifyStringResourceIds.list))) {
            listAddresses();
        } else if (action.equalsIgnoreCase(this.context.getString(ShopifyStringResourceIds.add))) {
            addAddress();
        } else if (action.equalsIgnoreCase(this.context.getString(ShopifyStringResourceIds.tag_update))) {
            updateAddress();
        } else if (action.equalsIgnoreCase(this.context.getString(ShopifyStringResourceIds.delete))) {
            removeAddress();
        }
    }

    private void removeAddress() {
        try {
            ShopDatabaseHelper dbHelper = new ShopDatabaseHelper(this.context);
            // Deletion is scoped by both the address id and its user id; a false result still
            // sends a reply, with the failure text instead of the success text.
            boolean result = dbHelper.deleteAddress(this.address.getId(), this.address.getUser_id());

            Message returnMessage = Message.obtain(null, what);
            Bundle b = new Bundle();
            b.putBoolean("REQUEST_STATUS", result);
            String msg = result ? this.context.getString(ShopifyStringResourceIds.address_remove_msg) : this.context.getString(ShopifyStringResourceIds.address_unable_remove_msg);
            b.putString(this.context.getResources().getString(ShopifyStringResourceIds.delete), msg);
            // The user id is echoed under the guest_login resource key, so the reply names whose
            // addresses changed.
            b.putString(this.context.getString(ShopifyStringResourceIds.guest_login), this.address.getUser_id());
            // TAG is the canonical delete resource string rather than the raw action, so an action
            // in different letter case still reports the same tag.
            b.putString("TAG", this.context.getResources().getString(ShopifyStringResourceIds.delete));
            returnMessage.setData(b);
            messenger.send(returnMessage);
        } catch (Exception e) {
            new ExceptionReportTask(this.context, e, AppGlobals.clientInfo.getApp_id(), "", this.getClass().getSimpleName()).execute();
        }
    }

    private void updateAddress() {
        try {
            ShopDatabaseHelper dbHelper = new ShopDatabaseHelper(this.context);
            boolean result = dbHelper.updateAddress(this.address);

            Message returnMessage = Message.obtain(null, what);
            Bundle b = new Bundle();
            b.putBoolean("REQUEST_STATUS", result);
            String msg = result ? this.context.getString(ShopifyStringResourceIds.address_update_msg) : this.context.getString(ShopifyStringResourceIds.address_unable_update_msg);
            b.putString(this.context.getResources().getString(ShopifyStringResourceIds.tag_update), msg);
            // Unlike delete and add, update echoes the raw action as TAG, keeping whatever letter
            // case the caller used.
            b.putString("TAG", this.action);
            returnMessage.setData(b);
            messenger.send(returnMessage);
        } catch (Exception e) {
            new ExceptionReportTask(this.context, e, AppGlobals.clientInfo.getApp_id(), "", this.getClass().getSimpleName()).execute();
        }
    }

    private void listAddresses() {
        try {
            // The lookup is keyed on the model's email, while delete passes the model's user id.
            String userId = this.address.getEmail();
            ShopDatabaseHelper dbHelper = new ShopDatabaseHelper(this.context);
            ArrayList<AddressModel> result = dbHelper.getAddresses(-1, userId);
            // position stays 0 and is always sent as 0 under the tag_position key.
            int position = 0;
            if (position < result.size()) {
            }

            Message returnMessage = Message.obtain(null, what);
            Bundle b = new Bundle();
            // REQUEST_STATUS is true whenever the query returns without throwing, including an
            // empty list; a null list would throw at size() and send no reply.
            b.putBoolean("REQUEST_STATUS", true);
            b.putSerializable(this.context.getResources().getString(ShopifyStringResourceIds.list), result);
            b.putInt(this.context.getResources().getString(ShopifyStringResourceIds.tag_position), position);
            b.putString("TAG", this.action);
            returnMessage.setData(b);
            messenger.send(returnMessage);
        } catch (Exception e) {
            new ExceptionReportTask(this.context, e, AppGlobals.clientInfo.getApp_id(), "", this.getClass().getSimpleName()).execute();
        }
    }

    private void addAddress() {
        try {
            Message returnMessage = Message.obtain(null, what);
            Bundle b = new Bundle();
            ShopDatabaseHelper dbHelper = new ShopDatabaseHelper(this.context);
            // The id returned by addAddress is sent under the add key, and the status is set to
            // true whatever that id's value is.
            String id = dbHelper.addAddress(this.address);
            b.putString(this.context.getResources().getString(ShopifyStringResourceIds.add), id);
            b.putBoolean("REQUEST_STATUS", true);
            b.putString("TAG", this.context.getResources().getString(ShopifyStringResourceIds.add));
            returnMessage.setData(b);
            messenger.send(returnMessage);
        } catch (Exception e) {
            new ExceptionReportTask(this.context, e, AppGlobals.clientInfo.getApp_id(), "", this.getClass().getSimpleName()).execute();
        }
    }
}
