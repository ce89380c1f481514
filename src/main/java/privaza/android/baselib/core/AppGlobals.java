package privaza.android.baselib.core;

import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Stack;

import privaza.android.baselib.model.ClientBasicInfo;
import privaza.android.baselib.model.MenuModel;
import privaza.android.baselib.model.TrackerModel;

/**
 *
 * Static Data container Place all global objects like typeface, client object,
 * menu elements and stack for navigation should be placed here
 */
public class AppGlobals {

	public static ClientBasicInfo clientInfo = new ClientBasicInfo();

	/**
	 * Back stack of support fragments for in-app navigation. It is static, so one stack is shared
	 * across the whole process.
	 */
	public static Stack<android.support.v4.app.Fragment> navigationStack = new Stack<android.support.v4.app.Fragment>();

    public static ArrayList<TrackerModel> trackers = new ArrayList<>();

	public static ArrayList<MenuModel> menus = new ArrayList<MenuModel>();

    public static Typeface appTypeface;

	/**
	 * Arrays.asList gives a fixed-size list, so add or remove throws
	 * UnsupportedOperationException.
	 */
	public static final List<Integer> allowedTypes = Arrays.asList(1, 2);
}
