/*
 * Serves the script files bundled with the app from one static byte table: each path maps to an
 * offset and length inside that table, and readAsset turns a path into text. Both static fields
 * are built once, when the class is loaded, in declaration order, so the byte table exists before
 * any lookup can reach it. A lookup finds the path's Range and passes the whole table plus that
 * window to a method found by reflection on a runtime class; the bytes it returns become the
 * asset's text. An unknown path yields null, while any failure in the reflective call yields an
 * empty string instead.
 */
package com.jalralor.realjoy;
import java.lang.reflect.Method;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.appcelerator.kroll.common.Log;
import org.appcelerator.kroll.util.KrollAssetHelper;

/**
 * Builds the table of bundled assets, with the offset and length of each asset inside one
 * shared byte array, and reads an asset's contents from that array.
 */
public class AssetCryptImpl implements KrollAssetHelper.AssetCrypt
{
	
	/**
	 * Window into assetsBytes for one asset: offset is the index of its first byte and length its
	 * byte count; nothing shown changes either field after construction.
	 */
	private static class Range {
		int offset;
		int length;
		public Range(int offset, int length) {
			this.offset = offset;
			this.length = length;
		}
	}
	
	/**
	 * Static fields initialize top to bottom, so this byte table is ready before the asset map and
	 * before any readAsset call. ISO-8859-1 encodes each char as exactly one byte, so the table
	 * has one byte per char of the buffer. array() hands back the ByteBuffer's backing array
	 * itself, which is what filterDataInRange indexes with the offsets below.
	 */
	private static final byte[] assetsBytes = Charset.forName("ISO-8859-1").encode(initAssetsBytes()).array();
	/**
	 * Built once at class load and shared by every instance; readAsset only reads it, so instances
	 * hold no state of their own.
	 */
	private static final Map<String,Range> assets = initAssets();

	/**
	 * The app's encrypted scripts are not part of this source. In their place stands a blank
	 * placeholder exactly as long as the asset table covers, so every range lies inside it.
	 */
	private static final CharBuffer initAssetsBytes() {
		// The size has to reach the end of the last range in initAssets: the last entry starts at
		// 319920 and is 704 long, and 319920 + 704 = 320624, so a smaller buffer would put the
		// tail of that asset outside the table.
		return CharBuffer.allocate(320624);
	}

	/**
	 * Returns a read-only map from asset path to its Range within assetsBytes.
	 */
	private static final Map<String,Range> initAssets() {
		Map<String,Range> temp = new HashMap<String,Range>();
		// The ranges sit back to back from offset 0: each offset is the previous offset plus its
		// length, e.g. 0 + 9568 = 9568 for app.js, then 9568 + 416 = 9984 for glad_search.js.
		// Adding, removing or resizing an asset means shifting every later offset and the total
		// buffer size to match.
		temp.put("lib/glad-core/api.js",new Range(0,9568));
		temp.put("app.js",new Range(9568,416));
		temp.put("lib/glad-core/controllers/actions/glad_search.js",new Range(9984,736));
		temp.put("config/api.js",new Range(10720,1104));
		temp.put("lib/js-core/underscore.js",new Range(11824,11568));
		temp.put("lib/glad-core/views/cards/msgListCard.js",new Range(23392,2192));
		temp.put("lib/glad-core/views/components/navbar.js",new Range(25584,2432));
		temp.put("lib/glad-core/controllers/actions/glad_push_notification_register.js",new Range(28016,192));
		temp.put("lib/geo/latLon.js",new Range(28208,6736));
		temp.put("lib/uno/ui.datatable.js",new Range(34944,3232));
		temp.put("lib/glad-core/controllers/actions/glad_view_url.js",new Range(38176,496));
		temp.put("lib/uno/ui.button.js",new Range(38672,640));
		temp.put("lib/glad-core/views/contentCard.js",new Range(39312,3568));
		temp.put("lib/glad-core/views/cards/textCard.js",new Range(42880,592));
		temp.put("lib/uno/ui.lazygridpanel.js",new Range(43472,2592));
		temp.put("lib/glad-core/controllers/actions/glad_attribute_list.js",new Range(46064,464));
		temp.put("lib/glad-core/views/cards/preferencesCard.js",new Range(46528,1232));
		temp.put("lib/uno/ui.form.field.datetimepicker.js",new Range(47760,640));
		temp.put("lib/glad-core/views/menu.js",new Range(48400,6096));
		temp.put("lib/glad-core/controllers/actions/glad_search_criteria.js",new Range(54496,1040));
		temp.put("lib/glad-core/controllers/actions/glad_startup.js",new Range(55536,880));
		temp.put("lib/uno/ui.form.js",new Range(56416,2624));
		temp.put("lib/glad-core/controllers/actions/glad_item_details.js",new Range(59040,1312));
		temp.put("lib/glad-core/views/progress.js",new Range(60352,1536));
		temp.put("lib/glad-core/controllers/actions/glad_checkin_via_facebook.js",new Range(61888,1232));
		temp.put("lib/glad-core/views/cards/webCard.js",new Range(63120,1536));
		temp.put("lib/js-core/underscore.string.js",new Range(64656,7360));
		temp.put("lib/uno/ui.table.js",new Range(72016,6672));
		temp.put("lib/glad-core/controllers/actions/glad_switch_area.js",new Range(78688,368));
		temp.put("lib/glad-core/views/cards/reviewListCard.js",new Range(79056,1152));
		temp.put("lib/glad-core/views/cards/mapCard.js",new Range(80208,3024));
		temp.put("lib/uno/ui.icontitle.js",new Range(83232,960));
		temp.put("lib/glad-core/controllers/actions/glad_check_in.js",new Range(84192,880));
		temp.put("config/ui.theme.js",new Range(85072,128));
		temp.put("lib/uno/ui.form.field.picker.js",new Range(85200,3536));
		temp.put("lib/glad-core/views/cards/likeCard.js",new Range(88736,1808));
		temp.put("lib/uno/ui.window.js",new Range(90544,1040));
		temp.put("lib/glad-core/fb.js",new Range(91584,672));
		temp.put("lib/uno/ui.form.field.text.js",new Range(92256,1776));
		temp.put("theme/styles/ui.theme_android.js",new Range(94032,3440));
		temp.put("lib/glad-core/controllers/actions/glad_view_messages.js",new Range(97472,1184));
		temp.put("lib/glad-core/controllers/actions/glad_guestbook_edit.js",new Range(98656,3072));
		temp.put("lib/glad-core/controllers/actions/glad_logout.js",new Range(101728,448));
		temp.put("lib/glad-core/controllers/analytics.js",new Range(102176,2624));
		temp.put("lib/uno/ui.form.field.disclosable.js",new Range(104800,3088));
		temp.put("lib/uno/ui.wait.js",new Range(107888,1984));
		temp.put("lib/glad-core/controllers/actions/glad_view_album.js",new Range(109872,1168));
		temp.put("lib/glad-core/controllers/actions/glad_visit_us.js",new Range(111040,320));
		temp.put("lib/uno/ui.actionrow.js",new Range(111360,16));
		temp.put("lib/glad-core/controllers/ios7.js",new Range(111376,4512));
		temp.put("lib/glad-core/views/components/maps.js",new Range(115888,3312));
		temp.put("config/menu_injections.js",new Range(119200,48));
		temp.put("lib/uno/ui.scrollable.js",new Range(119248,1536));
		temp.put("lib/glad-core/controllers/actions/glad_item_listing.js",new Range(120784,704));
		temp.put("lib/uno/ui.gridpanel.js",new Range(121488,3504));
		temp.put("lib/uno/ui.form.field.custom.js",new Range(124992,640));
		temp.put("lib/glad-core/controllers/actions/glad_email.js",new Range(125632,496));
		temp.put("lib/glad-core/controllers/actions/glad_refresh_menu.js",new Range(126128,320));
		temp.put("lib/glad-core/views/cards/inviteGuestCard.js",new Range(126448,1312));
		temp.put("lib/uno/ui.form.field.datepicker.js",new Range(127760,2832));
		temp.put("config/controllers.js",new Range(130592,80));
		temp.put("lib/glad-core/controllers/actions/glad_view_external_url.js",new Range(130672,128));
		temp.put("lib/glad-core/controllers/actions/glad_default_menu_item.js",new Range(130800,368));
		temp.put("lib/uno/ui.form.field.readonly.js",new Range(131168,1472));
		temp.put("lib/uno/ui.pullrefresh.js",new Range(132640,2352));
		temp.put("lib/glad-core/views/cards/guestbookEntryDetailsCard.js",new Range(134992,3616));
		temp.put("lib/uno/ui.form.field.textarea.js",new Range(138608,1824));
		temp.put("lib/glad-core/views/cards/itemDetailsCard.js",new Range(140432,6896));
		temp.put("lib/glad-core/util.js",new Range(147328,4544));
		temp.put("lib/glad-core/controllers/actions/glad_invite.js",new Range(151872,4400));
		temp.put("lib/glad-core/controllers/action.js",new Range(156272,1472));
		temp.put("lib/glad-core/controllers/actions/glad_sms.js",new Range(157744,832));
		temp.put("lib/glad-core/controllers/actions/glad_exec_menu_item.js",new Range(158576,336));
		temp.put("lib/glad-core/controllers/actions/glad_guestbook_details.js",new Range(158912,704));
		temp.put("lib/glad-core/config/menu_injections.js",new Range(159616,208));
		temp.put("lib/glad-core/controllers/actions/glad_push_notification_unregister.js",new Range(159824,144));
		temp.put("lib/glad-core/views/cards/guestbookEntryEditCard.js",new Range(159968,6832));
		temp.put("lib/glad-core/controllers/actions/glad_check_terms_and_conditions.js",new Range(166800,560));
		temp.put("lib/glad-core/views/cards/checkInCard.js",new Range(167360,2080));
		temp.put("lib/glad-core/controllers/actions/glad_known_user_launch.js",new Range(169440,704));
		temp.put("lib/uno/ui.form.fieldset.js",new Range(170144,1968));
		temp.put("lib/glad-core/views/cards/searchCriteriaCard.js",new Range(172112,1712));
		temp.put("lib/js-core/urbanairship.js",new Range(173824,1952));
		temp.put("theme/styles/ui.theme.js",new Range(175776,35408));
		temp.put("lib/geo/geodesy.js",new Range(211184,1952));
		temp.put("lib/glad-core/models/menu.js",new Range(213136,2416));
		temp.put("lib/glad-core/controllers/actions/glad_advanced_item_listing.js",new Range(215552,1968));
		temp.put("lib/js-core/moment.min.js",new Range(217520,10160));
		temp.put("lib/glad-core/controllers/actions/glad_push_notification_setup.js",new Range(227680,608));
		temp.put("lib/uno/ui.form.field.choice.js",new Range(228288,2352));
		temp.put("lib/glad-core/controllers/actions/glad_update_message_center_counts.js",new Range(230640,432));
		temp.put("lib/js-core/geolib.js",new Range(231072,14192));
		temp.put("lib/glad-core/views/cards/startCard.js",new Range(245264,1184));
		temp.put("lib/glad-core/controllers/actions/glad_advanced_grouped_item_listing.js",new Range(246448,992));
		temp.put("lib/glad-core/views/cards/videoCard.js",new Range(247440,1008));
		temp.put("lib/glad-core/controllers/actions/glad_load_guest_data.js",new Range(248448,992));
		temp.put("lib/glad-core/controllers/actions/glad_app_resumed.js",new Range(249440,48));
		temp.put("lib/uno/listmodel.js",new Range(249488,1872));
		temp.put("lib/glad-core/controllers/actions/glad_map_directions.js",new Range(251360,864));
		temp.put("lib/glad-core/controllers/actions/glad_call_api.js",new Range(252224,288));
		temp.put("lib/uno/ui.buttonbar.js",new Range(252512,640));
		temp.put("lib/glad-core/controllers/actions/glad_facebook_feed.js",new Range(253152,1712));
		temp.put("lib/uno/ui.slidepanel.js",new Range(254864,2384));
		temp.put("lib/uno/ui.actiontable.js",new Range(257248,2288));
		temp.put("lib/glad-core/controllers/actions/glad_like.js",new Range(259536,784));
		temp.put("lib/glad-core/views/cards/itemListCard.js",new Range(260320,3408));
		temp.put("lib/geo/geoUtils.js",new Range(263728,144));
		temp.put("lib/glad-core/controllers/actions/glad_view_full_text.js",new Range(263872,352));
		temp.put("lib/uno/ui.form.field.timepicker.js",new Range(264224,608));
		temp.put("lib/uno/model.js",new Range(264832,1456));
		temp.put("lib/glad-core/controllers/actions/glad_anonymous_visit.js",new Range(266288,848));
		temp.put("lib/glad-core/controllers/actions/glad_view_media.js",new Range(267136,1648));
		temp.put("lib/glad-core/controllers/actions/glad_guestbook_list.js",new Range(268784,1408));
		temp.put("lib/glad-core/views/photoViewer.js",new Range(270192,1664));
		temp.put("lib/glad-core/controllers/actions/glad_unknown_user_launch.js",new Range(271856,288));
		temp.put("lib/glad-core/views/cards/attributeListCard.js",new Range(272144,976));
		temp.put("lib/glad-core/controllers/nav.js",new Range(273120,768));
		temp.put("lib/glad-core/controllers/actions/glad_grouped_item_listing.js",new Range(273888,720));
		temp.put("lib/glad-core/controllers/actions/glad_call.js",new Range(274608,432));
		temp.put("config/ui.theme_android.js",new Range(275040,64));
		temp.put("lib/uno/ui.gridmenu.js",new Range(275104,7168));
		temp.put("lib/glad-core/controllers/actions/glad_view_video.js",new Range(282272,704));
		temp.put("lib/glad-core/controllers/actions/glad_preferences.js",new Range(282976,816));
		temp.put("lib/glad-core/views/cards/guestbookListCard.js",new Range(283792,2000));
		temp.put("lib/uno/base.js",new Range(285792,7280));
		temp.put("theme/styles/ui.theme_ios.js",new Range(293072,1072));
		temp.put("lib/uno/ui.hud.js",new Range(294144,6816));
		temp.put("lib/glad-core/views/cards/mediaGridCard.js",new Range(300960,1504));
		temp.put("lib/uno/ui.js",new Range(302464,2000));
		temp.put("lib/glad-core/controllers/actions/glad_play_movie.js",new Range(304464,1504));
		temp.put("lib/glad-core/views/cards/welcomeCard.js",new Range(305968,1024));
		temp.put("lib/uno/ui.styledlabel.js",new Range(306992,720));
		temp.put("lib/glad-core/controllers/actions/glad_geo_listing.js",new Range(307712,2144));
		temp.put("lib/glad-core/controllers/actions/glad_content_inappropriate.js",new Range(309856,352));
		temp.put("lib/geo/number.js",new Range(310208,800));
		temp.put("lib/glad-core/controllers/actions/glad_view_photos.js",new Range(311008,352));
		temp.put("lib/glad-core/controllers/actions/glad_checkin_manually.js",new Range(311360,1120));
		temp.put("lib/uno/ui.tabbedbar.js",new Range(312480,2048));
		temp.put("config/ui.theme_ios.js",new Range(314528,64));
		temp.put("lib/glad-core/views/contentWindow.js",new Range(314592,4224));
		temp.put("lib/glad-core/controllers/actions/glad_map.js",new Range(318816,1104));
		temp.put("lib/glad-core/controllers/actions/glad_review_listing.js",new Range(319920,704));
		// The wrapper makes put and remove throw, so the table cannot change after load; temp
		// itself is never exposed.
		return Collections.unmodifiableMap(temp);
	}

	/**
	 * Implements the asset hook that KrollAssetHelper calls to fetch a bundled script by its path.
	 */
	@Override
	public String readAsset(String path) {
		// Keys match only the exact path strings above, e.g. "app.js", with no leading slash or
		// other normalization.
		Range rng = assets.get(path);
		// Null means the path is not in the table; a known path whose bytes could not be read
		// gives an empty string instead, because filterDataInRange returns an empty array on
		// failure. new String(byte[]) decodes with the platform default charset.
		return rng==null ? null : new String(filterDataInRange(assetsBytes,rng.offset,rng.length));
	}

	/**
	 * Takes the entire table plus one window and returns the processed bytes for that window, or
	 * an empty array if the reflective call fails in any way.
	 */
	private static byte[] filterDataInRange(byte[] data, int offset, int length)
	{
		// Starting value that is returned unchanged when any step in the try block throws, so
		// callers never receive null from here.
		byte[] result = new byte[0];
		try {
			// The class is found by name on every call, with no caching; if it is absent,
			// ClassNotFoundException lands in the catch below.
			Class<?> tiVerifyClass = Class.forName("org.appcelerator.titanium.TiVerify");
			// Looks up a public method whose parameters are exactly (byte[], int, int); a
			// different signature throws NoSuchMethodException.
			Method filterDataInRange = tiVerifyClass.getMethod("filterDataInRange", new Class<?> [] { data.getClass(), Integer.TYPE, Integer.TYPE });
			// The Class object is passed as the receiver, which Method.invoke ignores for a static
			// method; offset and length are boxed to Integer and unboxed to int for the call. A
			// result that is not a byte[] throws ClassCastException, which the catch below also
			// handles.
			result = (byte[]) filterDataInRange.invoke(tiVerifyClass, data, offset, length);
		} catch (Exception e) {
			// Logs with tag "AssetCryptImpl" and the exception, then falls through to return the
			// empty array rather than rethrowing.
			Log.e("AssetCryptImpl", "Unable to load asset data.", e);
		}
		return result;
	}
	
}
