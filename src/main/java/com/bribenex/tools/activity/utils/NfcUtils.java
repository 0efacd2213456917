/*
 * Wraps an activity's NFC adapter. The constructor checks NFC support and state. It builds the
 * foreground-dispatch PendingIntent and filters when NFC is already on; otherwise it shows a toast
 * or a settings prompt, and enableForegroundDispatch builds them once NFC is on. The host activity switches dispatch on and off with
 * enableForegroundDispatch and disableForegroundDispatch. Each delivered tag intent goes either to
 * readMessage, which hex-encodes the record payloads of the first NDEF message, or to
 * writeNFCToTag, which builds a fixed seven-record NDEF message and writes it, formatting the tag
 * first when it holds no NDEF data.
 */
package com.bribenex.tools.activity.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.FormatException;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.MifareClassic;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;
import android.nfc.tech.NfcA;
import android.os.Parcelable;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.bribenex.util.Cons;
import com.bribenex.util.DataUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NfcUtils {

    private static final String TAG = "NfcUtils";
    private final Activity activity;
    private NfcAdapter mNfcAdapter;
    /**
     * Only init sets this field, mPendingIntent and mTechList, so all three stay null while NFC is
     * missing or switched off.
     */
    private IntentFilter[] mIntentFilter = null;//处理NFC数据的过滤器
    private PendingIntent mPendingIntent = null;
    private String[][] mTechList = null;
    /**
     * Record type bytes for the hex-payload MIME record that writeNFCToTag writes.
     */
    private final byte[] TYPE_jy = {0x6A, 0x79};
    /**
     * Hex payload of the type record for new devices; bytes 27 and 28 are where a device type goes.
     */
    private static final String NEW_DEVICE_TYPE = "0000000000000000000000000000010000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000";

    /**
     * Runs the support check at once, so building the object may show a toast or a dialog on the
     * given activity.
     */
    public NfcUtils(Activity activity){
        this.activity = activity;
        //初始化数据
        check();
    }

    //检查是否支持并打开NFC
    private void check() {
        //获取默认的NFC控制器
        mNfcAdapter = NfcAdapter.getDefaultAdapter(activity);

        //检测是否支持NFC功能,若手机硬件不支持NFC那就什么都不能干了所以要判断
        if (mNfcAdapter == null) {

            Toast.makeText(activity, "手机不支持NFC功能", Toast.LENGTH_LONG).show();
        } else if (!mNfcAdapter.isEnabled()) {//判断系统NFC是否开启
            // This branch skips init; enableForegroundDispatch runs it once NFC is switched on.
            showSettingDailog();//显示设置方法对话框
        }else {
            Log.e(TAG,"NFC功能已打开!");
            init();
        }
    }

    //初始化
    private void init(){
        // SINGLE_TOP aimed at the same activity class delivers a tag scanned while the activity is
        // on top to the running instance as a new intent, instead of starting another copy.
        Intent i = new Intent(activity, activity.getClass()).addFlags(Intent
                .FLAG_ACTIVITY_SINGLE_TOP);
        mPendingIntent = PendingIntent.getActivity(activity, 0, i, 0);

        IntentFilter ndef = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
        try {
            // NDEF_DISCOVERED then matches only tags whose NDEF data is typed text/plain.
            ndef.addDataType("text/plain");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            e.printStackTrace();
        }
        // TECH_DISCOVERED has no data type; mTechList below narrows which tags it matches.
        IntentFilter td =new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED);
        mIntentFilter = new IntentFilter[]{ndef,td,};
        // Each inner array lists techs that must all be present, and the outer array lists
        // alternatives. A tag that exposes any one of these four techs therefore matches.
        mTechList = new String[][]{new String[]{MifareClassic.class.getName()}, new
                String[]{NfcA.class.getName()}, new String[]{Ndef.class.getName()},
                new String[]{NdefFormatable.class.getName()}};
    }

    //打开NFC,激活前台感应
    public void enableForegroundDispatch() {
        // Both dispatch methods check the adapter and its enabled state, so they do nothing on
        // devices without NFC or with NFC switched off.
        // NFC switched on in settings after construction builds the filters here.
        if (mNfcAdapter != null && mNfcAdapter.isEnabled()) {
            if (mPendingIntent == null) {
                init();
            }
            mNfcAdapter.enableForegroundDispatch(activity, mPendingIntent, mIntentFilter, mTechList);
        }
    }

    //取消默认匹配
    public void disableForegroundDispatch() {
        if (mNfcAdapter != null && mNfcAdapter.isEnabled()) {
            mNfcAdapter.disableForegroundDispatch(activity);
        }
    }

    //弹出Dialog
    private void showSettingDailog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage("是否跳转到设置页面打开NFC功能");
        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Opens the general settings screen, not a page specific to NFC.
                Intent intent = new Intent(Settings.ACTION_SETTINGS);
                activity.startActivity(intent);
            }
        });
        // Cancel only dismisses the dialog, so NFC stays off.
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.create().show();
    }

    //读取数据
    public String readMessage(Intent intent){
        // Any other action, such as TAG_DISCOVERED, falls through both branches and returns the
        // empty string.
        String mess = "";
        //校验标签
        if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intent.getAction())) {
            mess = readNdef(intent);
        }
        else if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(intent.getAction())) {
            // A tech-discovered intent carries EXTRA_NDEF_MESSAGES only when the tag holds NDEF
            // data; otherwise readNdef returns the empty string.
            mess = readNdef(intent);
        }
        return mess;
    }


    public String readNdef(Intent mintent) {
        String mess = "";
        long time = System.nanoTime();
        // Null when the intent carries no NDEF messages, and the method then returns the empty
        // string.
        Parcelable[] messages = mintent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);

        if (messages != null) {
            NdefMessage[] ndefMessages = new NdefMessage[messages.length];

            for (int i = 0; i < messages.length; i++) {
                ndefMessages[i] = (NdefMessage) messages[i];
            }
            // Only the first NDEF message is read; later messages are ignored.
            NdefRecord[] records = ndefMessages[0].getRecords();
            StringBuilder sb = new StringBuilder();
            for (NdefRecord record : records) {
                // 注意，必须判断record不为空，否则在一些机器上会引起空指针异常。
                if (record != null) {
                    byte[] payload = record.getPayload();
                    // Record type and TNF are dropped, and payloads are appended back to back with
                    // no separator, so record boundaries are lost in the result.
                    sb.append(DataUtils.bytesToHexString(payload, payload.length));
                }
            }
            // Logs the elapsed nanoseconds for the parse.
            Log.e("读取的时间是", (System.nanoTime() - time) + "");
            mess = sb.toString();
        }
        return mess;
    }

    //写入NFC设备
    public void writeNFCToTag(Intent intent,boolean isNewDevice) throws IOException {
        Tag tag=intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        // Picks one of two fixed hex payloads for the type record; DataUtils.hexStringToBytes
        // turns it into bytes below.
        String jytype = isNewDevice ?
                NEW_DEVICE_TYPE :
                "000000000000000000000000000001000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000002030100020000000000000000060021705A0018000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000";

        String device = "1122334455667788";
        // Product code for the mdcode record, also chosen by isNewDevice.
        String mdcode = isNewDevice ? Cons.K520 : Cons.YSH_D611;
        writeMessage(tag, DataUtils.hexStringToBytes(jytype), device, mdcode);
    }

    /**
     * Writes the fixed seven-record message with the given type payload, device id and product
     * code, formatting the tag first when it holds no NDEF data.
     */
    private void writeMessage(Tag tag, byte[] jytype, String device, String mdcode) throws IOException {

        // These MIME records use short ASCII type names rather than MIME strings. The device and
        // mdcode payloads are the platform-default encoding of their strings.
        NdefRecord nr_type = new NdefRecord(NdefRecord.TNF_MIME_MEDIA, TYPE_jy , null, jytype);
        NdefRecord nr_device = new NdefRecord(NdefRecord.TNF_MIME_MEDIA, "devId".getBytes(), null, device.getBytes());
        NdefRecord nr_mdcode = new NdefRecord(NdefRecord.TNF_MIME_MEDIA, "mdcode".getBytes(), null, mdcode.getBytes());
        // External-type record with type j and a one-byte payload parsed from a hex literal.
        NdefRecord nr_platformtype = new NdefRecord(NdefRecord.TNF_EXTERNAL_TYPE, "j".getBytes(), null, DataUtils.hexStringToBytes("55"));

        // Record order here is the order on the tag, and readNdef concatenates payloads in that
        // same order. createExternal yields the type j:nfc. The application record makes Android
        // open the named package when it scans the tag.
        NdefMessage massage=new NdefMessage(
                NdefRecord.createExternal("j", "nfc", "1".getBytes()),//平台标志
                nr_type,//16进制值
                nr_device,//设备唯一标识
                nr_mdcode,//设备产品码
                NdefRecord.createApplicationRecord("com.joyoung.bribenex"),//应用包名
                NdefRecord.createUri("https://api.vendor.example"),//接口地址
                nr_platformtype//平台类型
        );
        Ndef ndef = Ndef.get(tag);
        // Serialized message length, compared with the tag capacity before writing.
        int size = massage.toByteArray().length;//写入的字节数
        // Tags that already hold NDEF are written directly; any other tag is tried through
        // NdefFormatable.
        if ( ndef != null) {
            //有NDEF数据或可进行NDEF格式化的标签
            ndef.connect();//打开连接
            try {
            // A read-only tag, or one too small for the message, is not written, and IOException
            // says so.
            if(!ndef.isWritable()){//判断标签是否支持写操作
                throw new IOException("标签只读");
            }
            if(ndef.getMaxSize() < size){//判断标签的存储空间是否足够
                throw new IOException("标签容量不足");
            }
            try {//写入标签
                // IOException from connect or write propagates to the caller, while
                // FormatException is only printed.
                ndef.writeNdefMessage(massage);
            } catch (FormatException e) {
                e.printStackTrace();
            }
            } finally {
                ndef.close();
            }
        } else {
            NdefFormatable format = NdefFormatable.get(tag);//取得格式化工具类
            if (format != null) {//判断是否支持NDEF格式化
                format.connect();//打开连接
                try {
                    // format writes the message while formatting and leaves the tag writable,
                    // unlike formatAndLock.
                    format.format(massage);//暂不锁定标签，开发者可动态修改标签
                } catch (FormatException e) {
                    e.printStackTrace();
                } finally {
                    format.close();
                }
                Log.e(TAG,"格式化并写入NDEF成功");
            }else {
                // The tag supports neither Ndef nor NdefFormatable, so nothing is written.
                Log.e(TAG,"格式化并写入NDEF失败");
                throw new IOException("标签不支持NDEF");
            }
        }
    }

    /** The tag that the intent carries. */
    public Tag getNFCTag(Intent intent) {
        return intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
    }

    /** The tag's id as upper-case hex. */
    public String readNFCId(Intent intent) {
        return DataUtils.byteHexStr(getNFCTag(intent).getId());
    }

    /**
     * The records of the NDEF message on the intent's tag, the type record as hex and the others
     * as text; null when the tag holds no NDEF message.
     */
    public List<String> readNdefIntent(Intent intent) throws IOException {
        Ndef ndef = Ndef.get(getNFCTag(intent));
        if (ndef == null) {
            return null;
        }
        ndef.connect();
        try {
            NdefMessage message = ndef.getNdefMessage();
            if (message == null) {
                return null;
            }
            List<String> list = new ArrayList<>();
            for (NdefRecord record : message.getRecords()) {
                byte[] payload = record.getPayload();
                list.add(Arrays.equals(record.getType(), TYPE_jy)
                        ? DataUtils.bytesToHexString(payload, payload.length) : new String(payload));
            }
            return list;
        } catch (FormatException e) {
            return null;
        } finally {
            ndef.close();
        }
    }

    /** Writes the seven-record message whose type record carries mdcode, with no device id yet. */
    public void writeNFCToTagMat(Intent intent, String mdcode) throws IOException {
        writeMessage(getNFCTag(intent), typeWithCode(mdcode), "", mdcode);
    }

    /** Writes the message with devId as the device record and returns what the tag reads back. */
    public List<String> writeNFCToTagformat(Intent intent, String devId, String mdcode) throws IOException {
        writeMessage(getNFCTag(intent), typeWithCode(mdcode), devId, mdcode);
        return readNdefIntent(intent);
    }

    /** The new-device type payload with the device type in its bytes 27 and 28. */
    private static byte[] typeWithCode(String mdcode) {
        byte[] type = DataUtils.hexStringToBytes(NEW_DEVICE_TYPE);
        int code = Integer.parseInt(mdcode);
        type[27] = (byte) (code >> 8);
        type[28] = (byte) code;
        return type;
    }
}
