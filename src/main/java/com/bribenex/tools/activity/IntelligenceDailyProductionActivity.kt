/*
 * Reads a material-code QR value from the camera scanner screen or from the input field, takes the
 * 11-character code after the '=', and asks the server for the matching device data. The camera
 * path first checks CAMERA permission, requesting it if needed. It then starts
 * CaptureShareControlActivity with request code 10, and onActivityResult receives the result. Both
 * paths go through bangding to producationCheck, which sends a request tagged with an event sign.
 * The reply comes back as an EventBus MsgEvent with that sign, so the activity stays registered
 * from onCreate to onDestroy. onEvent then opens IntelligenceMainActivity with the DevData or
 * shows an error.
 */
package com.bribenex.tools.activity

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.android.material.textfield.TextInputEditText
import com.google.gson.reflect.TypeToken
import com.bribenex.tools.R
import com.bribenex.tools.bean.BaseResult
import com.bribenex.tools.bean.DevData
import com.bribenex.util.CountEvent
import com.bribenex.util.D
import com.bribenex.util.JYHttpDS
import com.bribenex.util.MsgEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 物料编码录入页面
 */
class IntelligenceDailyProductionActivity : AppCompatActivity(), TextWatcher {
    /**
     * Scan field; onCreate attaches this activity as its TextWatcher, so every text change goes
     * through onTextChanged.
     */
    var inputEditText: TextInputEditText? = null
    /**
     * Request code for the camera permission request, matched in onRequestPermissionsResult; it is
     * not the activity-result code, which is 10.
     */
    var ACTION_IMAGE_CAPTURE = 100
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_intelligencedailyproduction)
        // The reply to producationCheck reaches onEvent only while registered, so this must happen
        // before any request and is undone in onDestroy.
        EventBus.getDefault().register(this)
        inputEditText = findViewById(R.id.device_edit_id)
        // TYPE_NULL keeps the soft keyboard from opening; text changes still reach the watcher.
        inputEditText?.setInputType(InputType.TYPE_NULL)
        findViewById<Button>(R.id.clear_btn).setOnClickListener {
            // Clearing fires onTextChanged with empty text, which fails the prefix check and sends
            // nothing.
            inputEditText?.setText("")
        }
        val rightView = findViewById<TextView>(R.id.right)
        val txt = findViewById<TextView>(R.id.title)
        txt.setText("轻智能")
        val textView = findViewById<TextView>(R.id.left_title)
        textView.setOnClickListener(View.OnClickListener {
            finish()
        })
        rightView.setText("扫码")
        rightView.setOnClickListener(View.OnClickListener {
            // Runtime permissions exist only from API 23, so older devices open the scanner
            // directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                //申请相机权限
                if (ContextCompat.checkSelfPermission(
                        this,
                        android.Manifest.permission.CAMERA
                    ) != PackageManager.PERMISSION_GRANTED
                ) {//判断是否有相机权限
                    ActivityCompat.requestPermissions(
                        this,
                        arrayOf(
                            android.Manifest.permission.CAMERA
                        ), ACTION_IMAGE_CAPTURE
                    )//申请权限
                } else {
                    val intent = Intent(this, CaptureShareControlActivity::class.java)
                    // Request code 10 must match the check in onActivityResult or the scan result
                    // is dropped.
                    startActivityForResult(intent, 10)
                }
            } else {
                val intent = Intent(this, CaptureShareControlActivity::class.java)
                startActivityForResult(intent, 10)
            }
        })
        inputEditText?.addTextChangedListener(this)
        findViewById<Button>(R.id.button).setOnClickListener(View.OnClickListener {
            // Opens the next screen without the "msg" extra, unlike the path through
            // getintelligence.
            startActivity(Intent(this, IntelligenceMainActivity::class.java))
        })
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // The scanner returns its text in the "type" extra; a cancelled scan or other request code
        // does nothing.
        if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
            val result = data?.getStringExtra("type")
            result?.let {
                if (result.contains("https://api.vendor.example/qr/m?m=")) {
                    // For a value containing the prefix and ending "=ABCDEFGHIJK", split gives two
                    // parts and the second has 11 characters, so it is used; any extra '=' makes
                    // three parts and the value is ignored.
                    val ret = result.split("=")
                    if (ret.size == 2 && ret[1].length == 11) {
                        bangding(ret[1])
                    }
                }
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String?>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == ACTION_IMAGE_CAPTURE) {
            // An empty grantResults, as on a cancelled request, is treated as a denial.
            if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {//允许权限 打开扫码页面
                val intent = Intent(this, CaptureShareControlActivity::class.java)
                startActivityForResult(intent, 10)
            } else {
                //申请不通过，提示用户
                Toast.makeText(
                    this,
                    "很遗憾您把相机权限禁用了, 请务必开启相机权限享受我们提供的服务吧",
                    Toast.LENGTH_LONG
                ).show()
            }
        }
    }

    override fun afterTextChanged(s: Editable?) {
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        Log.e("beforeTextChanged", "" + s)
    }

    /**
     * Uses the same parsing as onActivityResult; it runs on every change, so each edit that leaves
     * a matching value sends another request.
     */
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        Log.e("onTextChanged", "" + s)
        if (s.toString().contains("https://api.vendor.example/qr/m?m=")) {
            val ret = s.toString().split("=")
            if (ret.size == 2 && ret[1].length == 11) {
                bangding(ret[1])
            }
        }
    }

    private fun bangding(dev: String) {
        if (!TextUtils.isEmpty(dev)) {
            producationCheck(dev)
        } else {
            Toast.makeText(this, "二维码扫描错误", Toast.LENGTH_LONG).show();
            return
        }
    }

    private fun producationCheck(dev: String) {
        if (LoginActivity.isNetworkConnected(this)) {
            // This dialog stays up until onEvent receives the reply with the same sign.
            D.showMsgDialog(this, "请稍后", -1)
            // The result type set here is what onEvent casts the payload to.
            JYHttpDS.MBuilder()
              .setType(object :
                    TypeToken<BaseResult<DevData?>?>() {}.getType())
                .setBeginSign(CountEvent.E_GET_CODE_SHORT_CUT_PRODUCTION_TEST_SELECT_NUMBER_AUTHORIZATION_MODLE_CHANGE_NUMBER_DETAIL_RIGHT_MAIN_CHECKED_UNTYING_RESET_getmodelbymaterielcode)
                  .build().getmodelbymaterielcode(dev)
        } else {
            Toast.makeText(this, "网络未连接", Toast.LENGTH_SHORT).show()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(messageEvent: MsgEvent) {
        // Only events carrying this request's sign are handled; other MsgEvents on the bus are
        // ignored.
        if (messageEvent.msg == CountEvent.E_GET_CODE_SHORT_CUT_PRODUCTION_TEST_SELECT_NUMBER_AUTHORIZATION_MODLE_CHANGE_NUMBER_DETAIL_RIGHT_MAIN_CHECKED_UNTYING_RESET_getmodelbymaterielcode) {
            D.dismissMsgDialog()
            val obj = messageEvent.eventObj
            Log.e("msg", "" + obj)
            // Unchecked cast; the payload is the BaseResult<DevData> type registered in
            // producationCheck, or null when the request failed.
            getintelligence(obj as BaseResult<DevData>?)
        }
    }

    private fun getintelligence(obj: BaseResult<DevData>?) {
        // Success needs code 0 plus non-null data and materiel_code; anything else, including a
        // null reply, shows the error toast.
        if (obj != null && obj.code == 0 && obj.data != null && obj.data.materiel_code != null) {
            var intent = Intent(this, IntelligenceMainActivity::class.java)
            // DevData is Parcelable, so the whole record travels under the "msg" key.
            intent.putExtra("msg", obj.data)
            startActivity(intent)
        } else {
            Toast.makeText(this, "物料编码二维码错误", Toast.LENGTH_LONG).show()
            return
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}
