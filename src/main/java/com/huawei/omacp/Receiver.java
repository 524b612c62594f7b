/*
 * Handles WAP push broadcasts that carry connectivity provisioning documents, in WBXML or text
 * XML. onReceive parses the payload through ParseJob and CheckJob in getProvInfo and reduces it to
 * a comma-separated list of supported application ids plus a provider name. It stores these with
 * the raw bytes through ProvDBHelper, then calls notifyNewProvMessage. That public method reads
 * the unread messages back and posts one status-bar notification under a fixed id, either for a
 * single message or as a count. clearNotify cancels it under the same id, and getSummary turns a
 * stored id list into the text of the single-message prompt.
 */
package com.huawei.omacp;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.android.internal.telephony.CallerInfo;

import java.util.Vector;

public class Receiver extends BroadcastReceiver {
	/**
	 * Re-fetched from the context on every use, so it holds no state that callers depend on
	 * between calls.
	 */
	private static NotificationManager mNM; 
    private ProvDBHelper provDbHelper = null;
    /**
     * Overwritten by each getProvInfo call with the latest parse result, or with null when parsing
     * fails.
     */
    private PrsData prsData = null;
    private ParseJob parse = new ParseJob();
    private CheckJob check = new CheckJob();
  
    /* (non-Javadoc)
     * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("Receiver", "onReceive start...");

        String wapPushAction = intent.getAction();
        // The MIME type decides more than acceptance: it is also passed to the parser and stored,
        // so the same bytes are read as WBXML or as text XML.
        String MimeType = intent.getType();

        // Both values must be present before the string comparisons, since an intent without a
        // type would otherwise throw here.
        if ((null!=wapPushAction) && (null!=MimeType))
        {
            if (wapPushAction.equals("android.provider.Telephony.WAP_PUSH_RECEIVED") 
                  && (MimeType.equals("application/vnd.wap.connectivity-wbxml")
                      || MimeType.equals("text/vnd.wap.connectivity-xml")))
            {
                // A missing "sec" extra is stored as 0, and absent "mac", "data" or "sender"
                // extras are passed on as null.
                int sec = intent.getIntExtra("sec", 0);
                byte[] MacBin = intent.getByteArrayExtra("mac");
                byte[] ContentBin = intent.getByteArrayExtra("data");
                String SenderAdr = intent.getStringExtra("sender");
                // getProvInfo returns a holder even when nothing could be parsed, so the message
                // is still stored below with appInfo and providerName left null.
                ProvInfo provInfo = getProvInfo(ContentBin, MimeType);
                long ReceivedDate = System.currentTimeMillis();
//              if parse/check failed, fill the message, but show unknown application
                int ProvContentFlag = (provInfo.appInfo == null ? 0 : 1);
                provDbHelper = ProvDBHelper.getInstance(context);
                // The raw content, MAC and MIME type are stored next to the derived fields, and
                // the time is taken on receipt rather than from the message.
                provDbHelper.addOneProvMessage(sec, MacBin, ContentBin, 1, ProvContentFlag, SenderAdr, provInfo.appInfo, provInfo.providerName, ReceivedDate, MimeType);
                // isNew is true here, so the vibration and ringtone preferences are applied to the
                // notification.
                notifyNewProvMessage(context, provDbHelper, true);              
                Log.i("Receiver", "Store and notifiy new provisioning message OK.");
            }
        }

        Log.i("Receiver", "onReceive complete.");
    }
    
    public static void clearNotify(Context ctx) {
    	
    	 // Uses the same fixed id as showNotification, so this removes whichever provisioning
    	 // notification is currently shown.
    	 mNM = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE); 
         mNM.cancel(R.layout.message_processing); 

	}

    /**
     * 
     * @param ctx
     * @param notification
     * @param isNew
     */
    private static void showNotification(Context ctx, Notification notification, boolean isNew) {
    	

    	// Sound and vibration are set only for a new message. A repost with isNew false keeps
    	// whatever defaults the caller built into the notification.
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
    	
    	if (isNew){
    		boolean vibrate =prefs.getBoolean("key_vibrate", false);
    		Log.i("Receiver", "showNotification:: vibrate=="+vibrate);

    		if (vibrate) {

    			notification.defaults |= Notification.DEFAULT_VIBRATE;
    		}

    		// When the preference was never set, the system notification sound is used. A stored
    		// empty string means the user chose silence, so sound is set to null.
    		String ringtoneStr = prefs.getString("key_ringtone", "content://settings/system/notification_sound");

    		notification.sound = TextUtils.isEmpty(ringtoneStr) ? null : Uri.parse(ringtoneStr);
    	}
    	
    	mNM = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE); 
        // The id is fixed, so each post replaces the previous provisioning notification instead of
        // adding another.
        mNM.notify(R.layout.message_processing, notification); 

    	
    }
    
    /**
     * Notifies the user of a new prov message. If there's an old message, it overwrites it.
     *
     * @param context application context
     */
    public static void notifyNewProvMessage(Context context, ProvDBHelper provDb, boolean isNew) 
    {
        // Without a database helper nothing can be counted, so the call does nothing.
        if (provDb == null) 
        {
            return;
        }
            
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Notifications are on unless the user turned them off. Turning them off returns early but
        // leaves any notification already shown in place.
        boolean bEnableNM = prefs.getBoolean("key_enable_notifications", true);

        if (bEnableNM == false)
        {
        	return;
        }

        long messageId = 0L;
        long receivedDate = 0L;
        String SenderAddress = null;
        String prompt = null;
        
        // Columns are read by position below: 0 is the id, 10 the received time, 6 the sender and
        // 8 the stored application id list. These must stay in step with the query behind
        // fetchUnreadProvMessage.
        Cursor cursor = provDb.fetchUnreadProvMessage();
        int MsgCount = (cursor != null) ? cursor.getCount() : 0;

        // With no unread messages, or no cursor at all, the cursor is closed and no notification
        // is posted or cancelled.
        if(MsgCount <= 0)
        {
        	if (cursor != null) {
                cursor.close();
            }
            return;
        }
        
        if(MsgCount == 1) 
        {
            messageId = cursor.getLong(0);
            receivedDate = cursor.getLong(10);
            SenderAddress = cursor.getString(6);

            // With app_name "CP" and a browser-only id list, this gives "CP, " plus getSummary's
            // prefixed label plus ".", and the same text is used as ticker and body.
            prompt = context.getText(R.string.app_name) + ", " + getSummary(context, cursor.getString(8)) + ".";
            
            /* if SenderAddress is null, not set */
            if (SenderAddress == null) 
            {
                SenderAddress = context.getText(R.string.unknown_sender).toString();
            } 
            /*If the sender number contact is in the Contact list, will set the name*/
            else if(CallerInfo.getCallerId(context, SenderAddress) != null) 
            {
                    SenderAddress = CallerInfo.getCallerId(context, SenderAddress);
            }    
            
            // A notification is posted only when the processing screen reports status 7. For any
            // other status the cursor is closed and the current notification stays as it is.
            if (ProvMsgProcessActivity.getProcessingStatus() == 7)
            {
            	Intent mNi = new Intent(context,    ProvMsgProcessActivity.class);
            	/*Pass the messageId value to the ProvMsgProcessActivity*/
            	mNi.putExtra("messageId", messageId);
            	// The one-shot intent carries the message id, so a tap opens that message. An earlier
            	// unsent one for another message is updated, not handed back with its old id.
            	PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
            			mNi, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
            	/*add a latestEventInfo To Notification*/
            	Notification appNotification = new Notification(R.drawable.oma_cp_nm, prompt, receivedDate);
            	// The sender, or the contact name found for it, is the title, and tapping delivers
            	// the message id to the processing screen.
            	appNotification.setLatestEventInfo(context, SenderAddress, prompt, contentIntent);
            	showNotification(context, appNotification, isNew);
            }
            else
            {
            	if (cursor != null) {
                    cursor.close();
                }
            	return;
            }
        } 
        else 
        {
            // Two or more unread messages produce a count such as "3 " plus the unread text, and
            // tapping opens the message list instead of one message.
            CharSequence title = context.getText(R.string.app_name).toString();
            prompt = MsgCount + " " + context.getText(R.string.unread_messages_notify);
            /*Use Pending Intent to jump to Provmsg List*/
            PendingIntent contentIntent = 
            PendingIntent.getActivity(context, 0, new Intent(context, ProvMsgListActivity.class), 0);
            /*add a latestEventInfo To Notification*/
            Notification appNotification = new Notification(R.drawable.oma_cp_nm,  prompt, 0);
            appNotification.setLatestEventInfo(context, title, prompt, contentIntent);
            showNotification(context, appNotification, isNew);
        }
        // Closes the cursor on both posting paths; the early returns above close it themselves.
        if (cursor != null) {
            cursor.close();
        }
    }
    /**
     * Result of getProvInfo: appInfo is a comma-separated id list or null, and providerName is the
     * first non-null bootstrap name or null.
     */
    private static class ProvInfo
    {
        public String appInfo;
        public String providerName;
    }
    
    /**
     * Takes the distinct non-null application ids in first-seen order and keeps those that
     * verifyAppIdStringToInt maps to 1, 2, 3, 4, 13 or 14. It appends "25" when any group is
     * present. For apps [A, B, A], where A maps to 1 and B to 5, plus one group, appInfo becomes
     * "A,25".
     */
    private ProvInfo getProvInfo(byte[] aData, String aMimeType)
    {
            
    	ProvInfo provInfo = new ProvInfo();
        boolean hasEmail = false;
        Vector<String> appIdList = new Vector <String> (1, 1);

        // A null parse result skips all list handling, so both fields stay null and the caller
        // stores the message as unknown content.
        prsData = parse.parseData(aData, aMimeType);
                
        if (prsData != null)
        {
            // The content check runs before any list is read, so the lists below are seen as the
            // check leaves them.
            check.checkProvContent(prsData);

            int sizeAppList = (prsData.applicationList == null) ? 0 : prsData.applicationList.size();
            for (int i = 0; i < sizeAppList; i++) 
            {
                // Duplicate ids are dropped by a linear search of the ids kept so far, so each id
                // appears once in the result.
                String app = prsData.applicationList.get(i).appId;
                boolean findApp = false;
                if (app != null) 
                {
                    int appIdCount = appIdList.size();
                    for (int k = 0; k < appIdCount; k++) 
                    {
                        if (appIdList.get(k).equals(app))
                        {
                            findApp = true;
                            break;
                        }
                    }
                    if (findApp == false) 
                    {
                        appIdList.add(app);
                    }
                }
            }

            int sizeGrpList = (prsData.groupList == null) ? 0 : prsData.groupList.size();
            // Any group at all sets the flag, whatever the groups contain, and it adds "25" once
            // at the end.
            hasEmail = sizeGrpList > 0 ? true : false;

            int sizeBootstrapList = (prsData.bootstrapList == null) ? 0 : prsData.bootstrapList.size();
            for (int i = 0; i < sizeBootstrapList; i++) 
            {
                // Bootstrap entries are tried in order until one has a name. If every name is
                // null, providerName ends as null.
                provInfo.providerName = prsData.bootstrapList.get(i).name;
                if (provInfo.providerName != null) 
                {
                    break;
                }
            }
        }

        int appIdCount = appIdList.size();
        for (int i = 0; i < appIdCount; i++) 
        {
            String appInfo = null;
            String app = appIdList.get(i);
            // Only ids that map to one of the listed numbers survive. Unknown ids, or ids that map
            // elsewhere, are dropped without any trace in appInfo.
            int appId = CheckJob.verifyAppIdStringToInt(app);
            switch (appId) 
            {
                case 1:
                    appInfo = app;
                    break;
                case 2:
                    appInfo = app;
                	break;
                case 3:
                    appInfo = app;
                	break;
                case 4:
                    appInfo = app;
                	break;
                case 13:
                    appInfo = app;
                	break;
                case 14:
                    appInfo = app;
                	break;
                default:
                    appInfo = null;
                    break;
            }
            if (appInfo != null) 
            {
                if (provInfo.appInfo != null) 
                {
                    provInfo.appInfo += "," + appInfo;
                } 
                else 
                {
                    provInfo.appInfo = appInfo;
                }
            }
        }

        if (hasEmail) 
        {
            if (provInfo.appInfo != null) 
            {
                // "25" always goes last, after the application ids, so a list with no supported
                // application is just "25".
                provInfo.appInfo += ",25";
            } 
            else 
            {
                provInfo.appInfo = "25";
            }
        }

        return provInfo;
    }

    
    /**
     * Gets the summary string of a prov message.
     *
     * @param context application context
     * @param appInfo comma-separated application ids of the message
     * @return the summary string
     */
    public static String getSummary(Context context, String appInfo)
    {
        // Splits the list on commas and maps each id to a localized label, joining the labels with
        // ", " behind summary_prefix. For "A,C", with A mapping to 1 and C to 3, the result is the
        // prefix, a space, then the browser and SyncML labels separated by ", ".
        String summary = null;
        String appId = null;

        // A null or blank list skips mapping and falls through to the invalid-message text.
        if (appInfo != null && appInfo.trim().length() > 0) 
        {
            String[] appIds=appInfo.split(",");    
            for (int i = 0; i < appIds.length; i++) 
            {
                String app = appIds[i];
                int appIdInt = CheckJob.verifyAppIdStringToInt(app);
                switch (appIdInt) 
                {
                    case 1:
                        appId = context.getString(R.string.application_browser);
                        break;
                    case 2:
                        appId = context.getString(R.string.application_mms);
                        break;
                    case 3:
                        appId = context.getString(R.string.application_syncml);
                        break;
                    case 4:
                        appId = context.getString(R.string.application_dm);
                        break;
                    case 8:
                        appId = context.getString(R.string.application_email);
                        break;
                    case 13:
                        appId = context.getString(R.string.application_cmt);
                        break;
                    case 14:
                        appId = context.getString(R.string.application_location);
                        break;
                    default:
                        appId = null;
                        break;
                }
              
                // Unrecognized ids add nothing. Duplicates are not removed here, so a repeated id
                // shows its label twice.
                if (appId != null) 
                {
                    if (summary != null) 
                    {
                        summary += ", " + appId;
                    } 
                    else 
                    {
                        summary = appId;
                    }
                }
            }
        }

        // When no id produced a label, the invalid-message text replaces the summary, so callers
        // never receive null.
        if (summary == null) 
        {
            summary = context.getString(R.string.invalid_message_text);
        } 
        else 
        {
            summary = context.getString(R.string.summary_prefix) + " " + summary;
        }
        return summary;
    }    
}
