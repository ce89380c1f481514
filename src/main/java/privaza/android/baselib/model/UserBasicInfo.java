/*
 * Process-wide user session state kept entirely in static fields: identity values and tokens with
 * fb and plobal prefixes, category, a comma-joined favorite string with its split list, a score
 * and a profile picture. Every caller reads and writes the same values, so a set anywhere is seen
 * everywhere until the process ends.
 */
package privaza.android.baselib.model;

import android.graphics.Bitmap;

import java.util.ArrayList;

public class UserBasicInfo {
    /**
     * Private strings start as empty strings, so their getters never return null before a set,
     * unlike the public category and favorite, which start null.
     */
    private static String fbUserName = "";
    private static String fbUserId = "";
    private static String fbUserEmail = "";
    private static String fbAccessToken = "";
    public static String category;
    public static String favorite;
    private static String userScore = "";

    private static String plobalAccessToken= "";
    private static String plobalUserId= "";

    /**
     * Null until splitFavoriteNumber first runs; each run replaces it with a new list.
     */
    public static ArrayList<String> favoriteList;

    /**
     * Public and static, so it can also be assigned directly without going through
     * setUserProfilePicture.
     */
    public static Bitmap userProfilePicture;

    public static String getPlobalUserId() {
        return plobalUserId;
    }

    public static void setPlobalUserId(String plobalUserId) {
        UserBasicInfo.plobalUserId = plobalUserId;
    }

    public static String getFavorite() {
        return favorite;
    }

    public static void setFavorite(String favorite) {
        UserBasicInfo.favorite = favorite;
    }

    public static String getFbUserName() {
        return fbUserName;
    }

    public static void setFbUserName(String fbUserName) {
        UserBasicInfo.fbUserName = fbUserName;
    }

    public static String getFbUserId() {
        return fbUserId;
    }

    public static void setFbUserId(String fbUserId) {
        UserBasicInfo.fbUserId = fbUserId;
    }

    public static String getFbUserEmail() {
        return fbUserEmail;
    }

    public static void setFbUserEmail(String fbUserEmail) {
        UserBasicInfo.fbUserEmail = fbUserEmail;
    }

    public static String getFbAccessToken() {
        return fbAccessToken;
    }

    public static void setFbAccessToken(String fbAccessToken) {
        UserBasicInfo.fbAccessToken = fbAccessToken;
    }

    public static String getCategory() {
        return category;
    }

    public static void setCategory(String category) {
        UserBasicInfo.category = category;
    }

    /**
     * Splits favorite on commas into a fresh favoriteList, keeping order; for example "12,7,30"
     * gives ["12","7","30"]. String.split drops trailing empty parts, so "12,7," gives ["12","7"],
     * while "" gives one empty element. favorite must be set first: while it is null,
     * getFavorite().split throws a NullPointerException.
     */
    public static void splitFavoriteNumber() {
        String [] favString = UserBasicInfo.getFavorite().split(",");
        favoriteList= new ArrayList<String>();
        for(int i=0; i< favString.length;i++) {
            favoriteList.add(favString[i]);
        }
    }

    public static Bitmap getUserProfilePicture() {
        return userProfilePicture;
    }

    public static void setUserProfilePicture(Bitmap userProfilePicture) {
        UserBasicInfo.userProfilePicture = userProfilePicture;
    }

    public static String getUserScore() {
        return userScore;
    }

    public static void setUserScore(String userScore) {
        UserBasicInfo.userScore = userScore;
    }

    public static String getPlobalAccessToken() {
        return plobalAccessToken;
    }

    public static void setPlobalAccessToken(String plobalAccessToken) {
        UserBasicInfo.plobalAccessToken = plobalAccessToken;
    }
}
