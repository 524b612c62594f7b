/*
 * Loads one stored provisioning message by the "messageId" intent extra, marks it read and leads
 * the user through a chain of dialogs: a confirmation, an optional PIN box with up to three tries,
 * an authentication check through CpAuth, then the parse, check, convert and output stages on the
 * message body. Dialogs are built by onCreateDialog from int ids 1 to 9, and their button handlers
 * drive the next step. The static processingStatus records the current stage (0 to 7), and
 * mProgressHandler reads it after the work to choose between the format-error and success dialogs.
 * Each of dialogs 4 to 9 calls finish() on OK or cancel, which resets the status to 7.
 */
package com.huawei.omacp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.huawei.android.provider.SettingsEx;
import com.huawei.android.telephony.TelephonyManagerEx;

public class ProvMsgProcessActivity extends Activity
{
    /**
     * Stage shared by every instance and read through getProcessingStatus(): 0 loaded, 1 PIN box
     * shown, 2 authenticating, 3 to 6 parse, check, convert and output, 7 done or idle. It starts
     * at 7 and finish() puts it back to 7.
     */
    private static int processingStatus = 7;
    /**
     * Filled lazily by getTelephonyManager(); null until the first call.
     */
    private TelephonyManager mTelephonyManager;
    /**
     * Language code last read by replaceString(), for example "ar".
     */
    private String sCurrentLan = null;
    /**
     * Kept so the OK handler can retitle the PIN box, because showDialog(2) reuses the same dialog
     * object after it is first created.
     */
    private AlertDialog enterPinDlg = null;
    /**
     * Incremented each time enterPin() shows the PIN box. retryPin() compares it with 3, and the
     * PIN title shows it plus one as "n/3".
     */
    private int pinFailedAttempts = 0;
    /**
     * Result of parseData; null until configData() runs, or when parsing fails.
     */
    private PrsData prsData = null;

    /**
     * The four stage objects are used in order (parse, check, convert, output) by the task in
     * configData().
     */
    private ParseJob parse = new ParseJob();
    private CheckJob check = new CheckJob();
    private ConvertJob convert = new ConvertJob();
    private OutputJob output = new OutputJob();
    /**
     * Converted data handed to outputAppData; a null value here ends the run with dialog 6.
     */
    private AppData appData = null;

    /**
     * Created in startConfig() before configData() is called, so it is set whenever
     * mProgressHandler runs.
     */
    private ProgressDialog mProgressDialog = null;
    private ProvDBHelper provDbHelper = null;
    /**
     * Row id from the intent; 0 when the extra is absent.
     */
    private long messageId = 0;
    /**
     * Security type from column 1, compared with the Define.CP_AUTH_* values to choose between a
     * direct check, the PIN box and the unsupported-type dialog.
     */
    private int secData = 0;
    /**
     * MAC from column 2; it goes to CpAuth along with the PIN and the body.
     */
    private byte[] macData = null;
    /**
     * Message body from column 3, used both for authentication and for parsing; if it stays null,
     * onCreate finishes at once.
     */
    private byte[] data = null;
    /**
     * True when column 4 holds 1; onCreate then marks the row read.
     */
    private boolean unreadFlag = false;
    /**
     * True when column 5 holds 1; it selects dialog 1 over the incorrect-format dialog 6.
     */
    private boolean validFlag = false;
    /**
     * Sender name for dialog 1; replaced by a default string there when null or blank.
     */
    private String provider = null;
    /**
     * Text made by Receiver.getSummary from column 8 and appended to the dialog 1 message.
     */
    private String summary = null;
    /**
     * PIN typed by the user, after digit conversion. It stays null on the network-PIN path, so
     * CpAuth then receives a null char array.
     */
    private String userPinData = null;
    /**
     * Column 11; passed with data to parseData.
     */
    private String mimeType = null;

    /**
     * Checks the SIM, loads the message fields and opens the first dialog. Each path either shows
     * a dialog or calls finish().
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_processing);

        // With readAgain false, the XML defaults are written only for keys not yet set, so the
        // checkbox_userpin and checkbox_userpinmac values that enterPin() reads keep whatever the
        // user chose.
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);

        // Marks a fresh run as loaded before any dialog appears.
        setProcessingStatus(0);
        // Runs before the SIM test, so it also happens on the no-SIM path that returns early.
        Receiver.clearNotify(this);
        // Test non-sim card case
        int isSimReady =
                TelephonyManager.getDefault().getSimState();
        // Without a ready SIM, processing goes on only on a CDMA phone whose
        // preferred_cdma_subscription equals cardInnerPhone() (1), or when getIsMsim() is true.
        if (TelephonyManager.SIM_STATE_READY != isSimReady)
        {
            TelephonyManager telephonyMgr = getTelephonyManager();
            // Defaults to -1 when the setting is missing. That never equals cardInnerPhone()'s 1,
            // so a missing setting fails the CDMA part of the test.
            int cdma_subs = Settings.Secure.getInt(getContentResolver(),
                    "preferred_cdma_subscription", -1);
            if ((telephonyMgr == null
                    || TelephonyManager.PHONE_TYPE_CDMA != telephonyMgr.getPhoneType()
                    || cdma_subs != cardInnerPhone()) && !getIsMsim())
            {
                Log.e("ProvMsgProcessActivity",
                "the sim card is not read");
                // No SIM card dialog
                showDialog(9);
                // Nothing has been loaded at this point; dialog 9's buttons end the activity
                // through finish().
                return;
            }
            else
            {
                Log.v("ProvMsgProcessActivity",
                "the handset that is CDMA type phone not need sim card or support multi-card");
            }
        }

        provDbHelper = ProvDBHelper.getInstance(this);
        Intent intent = getIntent();
        messageId = intent.getLongExtra("messageId", 0);
        Log.i("ProvMsgProcessActivity",
            "Provisioning messge id is " + messageId);
        // Columns are read by index: 1 security type, 2 MAC, 3 body, 4 unread, 5 valid, 7
        // provider, 8 summary source, 11 MIME type. With a null or empty cursor every field keeps
        // its default, so data stays null and the activity finishes below.
        Cursor cursor = provDbHelper.fetchProvMessage(messageId);
        if (null != cursor)
        {
            if (cursor.getCount() > 0)
            {
                secData = (int)cursor.getLong(1);
                macData = cursor.getBlob(2);
                data = cursor.getBlob(3);
                unreadFlag = (cursor.getLong(4) == 1);
                validFlag = (cursor.getLong(5) == 1);
                provider = cursor.getString(7);
                summary = Receiver.getSummary(this, cursor.getString(8));
                mimeType = cursor.getString(11);
            }
            // The cursor is closed once the values are copied into fields, and nothing reads it
            // afterwards.
            cursor.close();
        }

        if (unreadFlag)
        {
            // Done before any dialog opens, so the message counts as read even if the user then
            // declines it.
            provDbHelper.updateProvMessageRead(messageId);
        }

        // A message that is not valid still reaches dialog 6 here, as long as its body exists.
        if (null != data)
        {
            if (validFlag)
            {
                // New settings dialog
                showDialog(1);
            }
            else
            {
                // Incorrect format dialog
                showDialog(6);
            }
        }
        else
        {
            Log.e("ProvMsgProcessActivity", "Process fail because of null wbxml.");
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        // Only replaces the stored intent. The fields were copied from getIntent() in onCreate and
        // are not reloaded, so a different messageId arriving here changes nothing on screen.
        setIntent(intent);
    }

    /**
    * @see android.app.Activity#finish()
    */
    public void finish()
    {
        // The reset comes before super.finish(), so any later reader of getProcessingStatus() sees
        // 7. The helper is then passed to Receiver.notifyNewProvMessage with false.
        setProcessingStatus(7);
        Receiver.notifyNewProvMessage(this, provDbHelper, false);
        super.finish();
    }

    /**
     * @return 获取telephonyManager，首次获取后缓存
     */
    public TelephonyManager getTelephonyManager()
    {

        if (null == mTelephonyManager)
        {
            // Uses the application context, so the cached service does not hold this activity's
            // context.
            mTelephonyManager = (TelephonyManager)getApplicationContext()
                    .getSystemService(Context.TELEPHONY_SERVICE);
        }
        return mTelephonyManager;
    }

    /**
     *
     *
     *
     * @return 返回processingStatus的值
     */
    public static int getProcessingStatus()
    {
        // Static, so the value belongs to the last run in this process rather than to a particular
        // instance.
        return processingStatus;
    }

    private static void setProcessingStatus(int status)
    {
        processingStatus = status;
    }

    /**
     * The framework calls this the first time showDialog(id) is used for an id and reuses the
     * result afterwards. Text built here, such as the provider line or the PIN title, stays fixed
     * unless it is changed on the dialog object. Unknown ids fall through to the default case and
     * return null.
     */
    protected Dialog onCreateDialog(int id)
    {
        // Find out AlertDialog type.
        AlertDialog dialog = null;
        String message;
        String finalText;
        String authType = null;
        switch (id)
        {
        case 1: // new settings
            // Display basic infomation of the received message and enquire
            // whether to continue process provisioning message.
            if (provider == null || provider.trim().length() == 0)
            {
                // A blank name such as "  " is treated like null and replaced by the default text.
                provider = getText(R.string.new_settings_provider).toString();
            }

            message = getText(R.string.new_settings_text1).toString();
            // Every "%s" in the template becomes the provider, and the summary and second text
            // follow. For example, template "From %s" with provider "X" and summary "Y" gives
            // "From X, Y. \n\n" followed by text2.
            message = message.replace("%s", provider);
            message += ", " + summary + ". \n\n";
            message += ""
                + getText(R.string.new_settings_text2);
            dialog = new AlertDialog.Builder(this).setIcon(R.drawable.oma_cp_dlg)
                    .setTitle(R.string.new_settings_title).setMessage(message)
                    .setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                            // A network PIN needs no input, so checkPin() runs with userPinData
                            // still null. Any other type goes through enterPin(), which may refuse
                            // types the settings do not allow.
                            if(secData == Define.CP_AUTH_NETWPIN)
                            {
                                checkPin();
                            }
                            else
                            {
                                enterPin();
                            }
                        }
                    }).setNegativeButton(R.string.No, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                            finish();
                        }
                    }).setOnCancelListener(new DialogInterface.OnCancelListener()
                    {
                        public void onCancel(DialogInterface dialog)
                        {
                            finish();
                        }
                    }).create();
            break;
        case 2: // enter pin
            // Display the enter pin box.
            LayoutInflater factory = LayoutInflater.from(this);
            final View textEntryView = factory.inflate(R.layout.enter_pin, null);
            final EditText pinEditor = (EditText)textEntryView.findViewById(R.id.enter_pin);

            int show = 1;
            try 
            {
                // A missing setting or any exception leaves 1, so the PIN stays visible. Only 0
                // masks it.
                show = SettingsEx.Systemex.getInt(getContentResolver(),
                                                  "is_show_omacp_pin",1);
            } catch(Exception e) {
            }
            //0:hide
            if(0 == show) 
            {
                //当取值为0时，密码输入框内容为隐式显示
                pinEditor.setInputType(android.text.InputType.TYPE_CLASS_TEXT
                        | android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
              
            // The title is built once here with pinFailedAttempts + 1. enterPin() increments the
            // count after showDialog(2), so the first display reads "1/3".
            enterPinDlg = new AlertDialog.Builder(this).setIcon(R.drawable.oma_cp_dlg)
                    .setTitle(
                            getText(R.string.enter_pin_text) + " " + (pinFailedAttempts + 1) + "/3")
                            .setView(textEntryView).setPositiveButton(R.string.OK,
                                    new DialogInterface.OnClickListener()
                            {
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                            // Digits are converted before checking. After a wrong entry,
                            // checkPin() has already shown dialog 3 and the title is updated for
                            // the next time this cached box is shown.
                            userPinData = replaceString(pinEditor.getText().toString());
                            checkPin();
                            // Worked through: the first box shows 1/3 with count 1. A wrong PIN
                            // shows dialog 3 and sets "2/3"; Yes shows the box again with count 2.
                            // Another wrong PIN sets "3/3", and Yes gives count 3. A third wrong
                            // PIN makes retryPin() see 3 and show dialog 4.
                            enterPinDlg.setTitle(getText(R.string.enter_pin_text) + " " 
                                    + (pinFailedAttempts + 1) + "/3");
                        }
                    }).setNegativeButton(R.string.Cancel, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                            finish();
                        }
                    }).setOnCancelListener(new DialogInterface.OnCancelListener()
                    {
                        public void onCancel(DialogInterface dialog)
                        {
                            finish();
                        }
                    }).create();
            dialog = enterPinDlg;
            break;
        case 3: // wrong pin
            dialog = new AlertDialog.Builder(this).setIcon(R.drawable.oma_cp_dlg)
                    .setTitle(R.string.incorrect_pin_title).setMessage(R.string.incorrect_pin_text)
                    .setPositiveButton(R.string.Yes, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                            // Yes goes back through enterPin(), which reshows the cached PIN box
                            // and adds one to the count.
                            enterPin();
                        }
                    }).setNegativeButton(R.string.No, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                            finish();
                        }
                    }).setOnCancelListener(new DialogInterface.OnCancelListener()
                    {
                        public void onCancel(DialogInterface dialog)
                        {
                            finish();
                        }
                    }).create();
            break;
        case 4: // authentication failed
            dialog = new AlertDialog.Builder(this).setIcon(R.drawable.oma_cp_dlg)
                    .setTitle(R.string.auth_failed_title).setMessage(R.string.auth_failed_text)
                    .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                            finish();
                        }
                    }).setOnCancelListener(new DialogInterface.OnCancelListener()
                    {
                        public void onCancel(DialogInterface dialog)
                        {
                            finish();
                        }
                    }).create();
            break;
        case 5: // unsupported authentication type
            // enterPin() shows dialog 5 only for USERPIN or USERPINMAC, so the else branch labels
            // the USERPINMAC case.
            if (secData == Define.CP_AUTH_USERPIN)
            {
                authType = getText(R.string.auth_type_userpin).toString();
            }
            else
            {
                authType = getText(R.string.auth_type_userpinmac).toString();
            }

            // The type label and the general text are joined with one space.
            finalText = authType + " " + getText(R.string.unsupported_auth_type_text);
            dialog = new AlertDialog.Builder(this).setIcon(R.drawable.oma_cp_dlg)
                    .setTitle(R.string.unsupported_auth_type_title)
                    .setMessage(finalText)
                    .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                            finish();
                        }
                    }).setOnCancelListener(new DialogInterface.OnCancelListener()
                    {
                        public void onCancel(DialogInterface dialog)
                        {
                            finish();
                        }
                    }).create();
            break;
        case 6: // incorrect format
            dialog = new AlertDialog.Builder(this).setIcon(R.drawable.oma_cp_dlg)
                    .setTitle(R.string.incorrect_format_title)
                    .setMessage(R.string.incorrect_format_text)
                    .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                            finish();
                        }
                    }).setOnCancelListener(new DialogInterface.OnCancelListener()
                    {
                        public void onCancel(DialogInterface dialog)
                        {
                            finish();
                        }
                    }).create();
            break;
        case 7: // configuration failed
            dialog = new AlertDialog.Builder(this).setIcon(R.drawable.oma_cp_dlg)
                    .setTitle(R.string.configuration_failed_title)
                    .setMessage(R.string.configuration_failed_text)
                    .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                            finish();
                        }
                    }).setOnCancelListener(new DialogInterface.OnCancelListener()
                    {
                        public void onCancel(DialogInterface dialog)
                        {
                            finish();
                        }
                    }).create();
            break;
        case 8: // configuration successful
            dialog = new AlertDialog.Builder(this).setIcon(R.drawable.oma_cp_dlg)
                    .setTitle(R.string.configuration_successful_title)
                    .setMessage(R.string.configuration_successful_text)
                    .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                            finish();
                        }
                    }).setOnCancelListener(new DialogInterface.OnCancelListener()
                    {
                        public void onCancel(DialogInterface dialog)
                        {
                            finish();
                        }
                    }).create();
            break;
        case 9: // no SIM card
            // The no-SIM text and the general failure text are joined with one space under the
            // failure title.
            dialog = new AlertDialog.Builder(this)
            .setIcon(R.drawable.oma_cp_dlg)
            .setTitle(R.string.configuration_failed_title)
            .setMessage(
                    getString(R.string.configuration_failed_nosimcard) + " "
                    + getString(R.string.configuration_failed_text))
                    .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                            finish();
                        }
                    }).setOnCancelListener(new DialogInterface.OnCancelListener()
                    {
                        public void onCancel(DialogInterface dialog)
                        {
                            finish();
                        }
                    }).create();
            break;
        default:
            // Ids outside 1 to 9 leave dialog null.
            Log.e("ProvMsgProcessActivity", "Unexpected dialog type.");
        }
        return dialog;
    }

    // This will be called after user press "yes" whether pin box pop-up or not.
    private void enterPin()
    {
        // Before enter pin, check whether platform support USERPIN or
        // USERPINMAC.
        if (secData == Define.CP_AUTH_USERPIN || secData == Define.CP_AUTH_USERPINMAC)
        {
            // Both keys default to false, so a PIN type is refused unless its checkbox is set,
            // either by the user or by the XML defaults.
            SharedPreferences setting = PreferenceManager.getDefaultSharedPreferences(this);
            boolean supportUserPin = setting.getBoolean("checkbox_userpin", false);
            boolean supportUserPinMac = setting.getBoolean("checkbox_userpinmac", false);

            if ((secData == Define.CP_AUTH_USERPIN && supportUserPin == false)
                    || (secData == Define.CP_AUTH_USERPINMAC && supportUserPinMac == false))
            {
                // Returns without touching the count or the status; dialog 5 ends the activity.
                showDialog(5);
                return;
            }
        }

        // Types other than USERPIN and USERPINMAC skip the preference check and come straight
        // here.
        showDialog(2);
        pinFailedAttempts++;
        // Status 1 means the PIN box is on screen.
        setProcessingStatus(1);
    }

    private void retryPin()
    {
        // A network PIN gets no retry offer, since no typed input feeds it. Other types are
        // offered dialog 3 until three PIN boxes have been shown.
        if (secData == Define.CP_AUTH_NETWPIN || pinFailedAttempts >= 3)
        {
            showDialog(4);
        }
        else
        {
            showDialog(3);
        }
    }

    private void checkPin()
    {
        char[] cUserPin = null;

        // Status 2 while authentication runs; it is set before CpAuth is built.
        setProcessingStatus(2);
        if (null != userPinData)
        {
            cUserPin = userPinData.toCharArray();
        }

        // Cp_calc_mac() is called first, and Cp_GetAuthResult() is read afterwards. Only a true
        // result leads on to configuration.
        CpAuth cpAuth = new CpAuth(secData, macData, cUserPin, data);
        cpAuth.Cp_calc_mac();

        if (!cpAuth.Cp_GetAuthResult())
        {
            retryPin();
        }
        else
        {
            startConfig();
        }
    }

    private void startConfig()
    {
        // The spinner is shown before the work is posted. Its key listener swallows back, home and
        // power so it cannot be dismissed while the work runs.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getText(R.string.process_waiting_text));
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        WaitingDialogKeyListener keyListener = new WaitingDialogKeyListener();
        mProgressDialog.setOnKeyListener(keyListener);
        mProgressDialog.show();
        configData();
    }

    private void configData()
    {
        // Each stage sets its own status before it runs. When a stage yields null, the handler
        // reads that stage's number and shows dialog 6; for example, parseData returning null
        // leaves 3, which gives dialog 6.
        Runnable task = new Runnable()
        {
            @Override
            public void run()
            {
                setProcessingStatus(3);
                prsData = parse.parseData(data, mimeType);
                if (null == prsData)
                {
                    mProgressHandler.sendEmptyMessageDelayed(0, 100);
                }
                else
                {
                    Log.i("ProvMsgProcessActivity", "Parse data OK.");
                    setProcessingStatus(4);
                    // The return value of checkProvContent is not used, so the status moves to 5
                    // whatever it returns.
                    check.checkProvContent(prsData);
                    Log.i("ProvMsgProcessActivity", "Check data OK.");
                    setProcessingStatus(5);
                    appData = convert.convertAndFillAppData(prsData);
                    if (null == appData)
                    {
                        mProgressHandler.sendEmptyMessageDelayed(0, 100);
                    }
                    else
                    {
                        Log.i("ProvMsgProcessActivity", "Convert data OK.");
                        setProcessingStatus(6);
                        output.outputAppData(ProvMsgProcessActivity.this, appData);
                        Log.i("ProvMsgProcessActivity", "Output data OK.");
                        // Only this path reaches 7, which the handler turns into the success
                        // dialog 8.
                        setProcessingStatus(7);
                        mProgressHandler.sendEmptyMessageDelayed(0, 100);
                    }
                }
            }
        };
        // The Handler is created on the calling thread, which is the UI thread when a dialog click
        // leads here. The task therefore runs on that thread 100 ms later, and the stages block it
        // while they run.
        new Handler().postDelayed(task, 100);
    }

    private Handler mProgressHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // The spinner is always dismissed first; the status then selects the result dialog.
            mProgressDialog.dismiss();
            switch (ProvMsgProcessActivity.getProcessingStatus())
            {
            // Stopped during parse, check, convert or output
            case 3:
            case 4:
            case 5:
            case 6:
                showDialog(6);
                break;
            // Finished
            case 7:
                showDialog(8);
                break;
            // Statuses 0 to 2 are only logged, leaving no dialog on screen.
            default:
                Log.e("ProvMsgProcessActivity", "Unexpected processing state.(handleMessage)");
            }
        }
    };

    private static class WaitingDialogKeyListener implements DialogInterface.OnKeyListener
    {
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
        {
            // Returning true consumes the key so the spinner stays. Other keys return false and
            // get default handling.
            boolean handled = false;
            switch (keyCode)
            {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_HOME:
            case KeyEvent.KEYCODE_POWER:
                Log.i("ProvMsgProcessActivity", "Ignore power/back/home key event.");
                handled = true;
                break;
            default:
                break;
            }
            return handled;
        }
    }

    // True on a multi-SIM phone.
    private Boolean getIsMsim()
    {
        // An exception is only logged and leaves this false.
        Boolean isMsim = false;
        try
        {
            // The Boolean is unboxed by the ! in onCreate; if this call throws, it keeps its false
            // value.
            isMsim = TelephonyManagerEx.isMultiSimEnabled(TelephonyManager.getDefault());
            Log.v("TAG", "isMsim==" + isMsim);

        }
        catch (Exception e)
        {
            e.printStackTrace();
            Log.i("TAG", "reflect throw exception!");
        }
        return isMsim;
    }

    private int cardInnerPhone()
    {
        // A fixed value compared with the preferred_cdma_subscription setting in onCreate.
        return 1;
    }
    
    /**
     * Get current phone's language
     *
     * @return currnet phone's language
     */
    private String getCurrentLanguage()
    {
        String language;
        Configuration conf = getResources().getConfiguration();
        // Language code of the current configuration's locale, such as "ar" or "fa".
        // replaceString() compares it ignoring case.
        language = conf.locale.getLanguage();
        return language;
    }
    
    /**
     * Change arabic or farsi to digit string
     *
     * @param strSrc
     *            string need to replace digit
     * @return new string for result
     */
    private String replaceString(String strSrc)
    {
        int kNumber;
        int kLen = 0;
        char[] cUserPin = null;
        String strDes = null;

        // The language is read on each call, so a locale change between PIN attempts is used.
        sCurrentLan = getCurrentLanguage();// get language
        if ("ar".equalsIgnoreCase(sCurrentLan) || "fa".equalsIgnoreCase(sCurrentLan))
        {
            // Null input under ar or fa leaves cUserPin null and kLen 0, so both loops are skipped
            // and null is returned.
            if (null != strSrc)
            {
                cUserPin = strSrc.toCharArray(); // Convert the string to
                // character array
                kLen = cUserPin.length;
            }

            if ("ar".equalsIgnoreCase(sCurrentLan))
            {
                for (int i = 0; i < kLen; i++)
                {
                    // 48 is '0'. Any char outside '0' to '9' is moved down by 1632 and up by 48.
                    // For example, char 1637 gives 1589, which is out of range, so it becomes 1637
                    // - 1632 + 48 = 53, that is '5'. ASCII digits are left unchanged.
                    kNumber = cUserPin[i] - 48;
                    if (kNumber > 9 || kNumber < 0)
                    {
                        cUserPin[i] = (char)(cUserPin[i] - 1632 + 48);
                    }
                }
            }
            else if ("fa".equalsIgnoreCase(sCurrentLan))
            {
                for (int i = 0; i < kLen; i++)
                {
                    // Same rule with an offset of 1776: char 1779 becomes 1779 - 1776 + 48 = 51,
                    // that is '3'.
                    kNumber = cUserPin[i] - 48;
                    if (kNumber > 9 || kNumber < 0)
                    {
                        cUserPin[i] = (char)(cUserPin[i] - 1776 + 48);
                    }
                }
            }

            if (null != cUserPin)
            {
                strDes = String.valueOf(cUserPin);  // change the char array to string
            }

            // Return result
            Log.v("TAG", "strDes converted");
            return strDes;

        }
        else
        {
            // Any other language gets the input back unchanged, null included.
            return strSrc;
        }
    }
}
