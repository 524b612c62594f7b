/*
 * Supplies OMA CP options to the rest of the program. A process-wide instance reads the
 * omacp_config XML resource once, on the first getInstance call, and keeps the overrideDuplicate
 * flag in a static field. getForceOverrideApnValue instead reads a system setting afresh on every
 * call.
 */
package com.huawei.omacp;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.provider.Settings;
import android.util.Log;

import com.android.internal.util.XmlUtils;

import org.xmlpull.v1.XmlPullParser;

public class OmacpConfig {

	static OmacpConfig mInstance;
	private static boolean mOverrideDuplicateApn = false;
	private static boolean mForceOverrideApn = false;

	private OmacpConfig(Context context) {

		loadOmacpSettings(context);
	}

	/**
	 * Synchronized so that concurrent first calls build only one instance; the Context passed on
	 * any later call is ignored.
	 */
	public static synchronized OmacpConfig getInstance(Context context) {

		if (mInstance == null) {
			mInstance = new OmacpConfig(context);
		}
		return mInstance;
	}

	public boolean getOverrideDuplicateApn() {
		return mOverrideDuplicateApn;
	}

	private static void loadOmacpSettings(Context context) {
		XmlResourceParser parser = context.getResources().getXml(R.xml.omacp_config);

		if (parser != null) {
			try {
				XmlUtils.beginDocument(parser, "omacp_config");
				while (true) {

					XmlUtils.nextElement(parser);
					String element = parser.getName();
					if (element == null) {
						break;
					}
					// Only the first attribute is examined, so <bool
					// name="overrideDuplicate">true</bool> sets the flag, while any other text
					// leaves it false.
					String type = parser.getAttributeName(0);
					String value = parser.getAttributeValue(0);
					String text = null;

					// Moves to the element's text; an empty element leaves text null, which counts
					// as false.
					if (parser.next() == XmlPullParser.TEXT) {
						text = parser.getText();
					}

					if ("name".equalsIgnoreCase(type)) {

						if ("bool".equals(element)) {
							if ("overrideDuplicate".equalsIgnoreCase(value)) {
								mOverrideDuplicateApn = "true".equalsIgnoreCase(text) ? true : false;
							}
						}
					}
				}
			} catch (Exception e) {
				// A parse error ends reading but keeps any value already set; the finally block
				// closes the parser either way.
				Log.e("OmacpConfig", "loadOmacpSettings caught ", e);
			} finally {
				parser.close();
			}
		}
	}

	public static boolean getForceOverrideApnValue(Context context) {
		Integer isOverride = 0;
		mForceOverrideApn = false;

		try {
			isOverride = Settings.System.getInt(context.getContentResolver(),
					"hw_omacp_apn_convertable", 0);
		} 
		catch (Exception e) {
			Log.e("OmacpConfig", "OmacpConfig::getForceOverrideApn Value: Systemex hasn`t getInt method " + e);
		}
		// Only a stored value of exactly 1 counts; a missing setting or a failed read leaves 0 and
		// gives false.
		if ((isOverride != null) && (1 == isOverride))  {
			Log.e("OmacpConfig", "OmacpConfig::isOverride: " + isOverride);
			mForceOverrideApn = true;
		}

		Log.e("OmacpConfig", "OmacpConfig::getForceOverrideApnValue: " + mForceOverrideApn);
		return mForceOverrideApn;
	}
}
