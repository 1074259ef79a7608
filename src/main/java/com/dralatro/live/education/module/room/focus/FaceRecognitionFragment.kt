/*
 * Runs a camera-based attention check inside a live class room. It shows the front camera's
 * preview on a SurfaceView and rotates each 640×480 YUV420 frame to match the display. It then
 * sends the frame through a Messenger to a separately installed detection service, bound by
 * resolving an implicit action to one explicit component. The service replies to mMessenger with a
 * list of integer flags. At most once per second these flags update per-index streak counters, are
 * turned into a focus level from 0 to 6, appended to SharedPreferences and reported to the
 * listener. onResume binds the service and onPause unbinds it; the surface callbacks open and
 * release the camera through startPreview and stopPreview, and startPreview also needs camera
 * permission, user consent and an existing surface.
 */
package com.dralatro.live.education.module.room.focus

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Matrix
import android.graphics.RectF
import android.hardware.Camera
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Message
import android.os.Messenger
import android.os.RemoteException
import android.util.Log
import android.view.LayoutInflater
import android.view.Surface
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.constraintlayout.widget.ConstraintLayout

import com.dralatro.live.education.EducationApplication
import com.dralatro.live.education.R
import com.dralatro.live.education.config.Personal
import com.dralatro.live.education.extension.disposeIfNot
import com.dralatro.live.education.fragment.BaseFragment
import com.dralatro.live.education.fragment.LiveWhiteboardFragment
import com.dralatro.live.education.module.statistics.ClientStatisticsManager
import com.dralatro.live.education.module.statistics.Key
import com.dralatro.live.education.module.statistics.Page
import com.dralatro.live.education.util.Helper
import com.dralatro.live.education.util.Preference
import com.dralatro.live.education.util.SystemPropertiesProxy
import com.dralatro.live.education.util.isFastDoubleClick
import com.dralatro.live.education.widget.FaceView
import com.dralatro.live.education.widget.face.FaceAllowDialog
import com.dralatro.utils.ToastUtil

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy

import java.util.concurrent.TimeUnit

import org.json.JSONObject

import timber.log.Timber

class FaceRecognitionFragment : BaseFragment(), SurfaceHolder.Callback, Camera.PictureCallback, Camera.PreviewCallback {


    /**
     * The open camera, or null when none is open; startPreview treats a non-null value as a
     * preview already running and only sets onShow.
     */
    private var mCamera: Camera? = null
    /**
     * Index passed to Camera.open, and also the starting value of mCameraFacing, which equals
     * Camera.CameraInfo.CAMERA_FACING_FRONT (1).
     */
    private val CAMERA_ID = 1 // camera id
    /**
     * Used both as a camera index in setCameraDisplayOrientation and compared with the facing
     * constants in startPreview and transForm.
     */
    var mCameraFacing = CAMERA_ID
    var mResultCountArray = arrayListOf<Int>() //检测结果统计数组
    /**
     * User consent for face detection; startPreview stops early while it is false, and onFaceAllow
     * clears it until the dialog is confirmed.
     */
    private var mAgreeFace: Preference<Boolean> = Preference.agreeFace(EducationApplication.INSTANCE) // 开启人脸权限
    /**
     * True between surfaceCreated and surfaceDestroyed; startPreview will not open the camera
     * without it.
     */
    private var mIsSurfaceCreated = false
    /**
     * True only while the detection service is connected; set in MyConn and cleared on disconnect
     * or in onPause.
     */
    private var mBond = false
    /**
     * Target for preview frames; null until the service connects, and while it is null
     * onPreviewFrame sends nothing.
     */
    private var serverMessenger: Messenger? = null
    /**
     * Rotation in degrees (0, 90, 180 or 270) worked out by setCameraDisplayOrientation; it
     * chooses how frames are rotated and how face rectangles are turned.
     */
    var mDisplayOrientation = 0
    /**
     * True while the camera preview is running; startPreview and stopPreview keep it in step and
     * onResume/onPause use it to resume or stop tracking.
     */
    var onShow = false
    /**
     * Set in onResume and cleared in onPause; onPreviewFrame drops every frame while it is false.
     */
    var isResume = false
    var courseId: String? = null
    var inRequest = false
    /**
     * Count of processed replies in a row whose level was 1 or 2, kept by checkTipTime.
     */
    var notSeriousTime = 0 //没有专心时间
    /**
     * Count of processed replies in a row whose level was 0, kept by checkTipTime.
     */
    var noFaceTime = 0 // 没有人脸时间
    var requestPermissions = false
    /**
     * Time of the last processed reply; it starts at 0, so the first reply always passes the
     * one-second check.
     */
    private var time: Long = 0
    private var mFaceAllowDialog: FaceAllowDialog? = null

    /**
     * 处理接收人脸检测结果
     */
    private val mMessenger = Messenger(object : Handler() {
        // Runs on the Looper of the thread that built this Handler. Replies that arrive within
        // 1000 ms of the last processed one are dropped, so streak counters and levels advance at
        // most once per second. The result list must hold at least 111 entries, because indices up
        // to 110 are read whenever it is non-empty.
        override fun handleMessage(msg: Message) {
            val bundle = msg.obj as Bundle
            val result = bundle.getIntegerArrayList("result")
            val timeMillis = System.currentTimeMillis()
            val subTime = timeMillis - time
            if (subTime > 1000) {
                var faceStr = ""
                // An empty or missing list leaves every counter, the level and the label
                // unchanged.
                if (result != null && result.size > 0) {
                    var ishuman = false
                    // Any flag among 1–5 and 65–71 marks a person present. Flag 85 only adds a
                    // label, and flags 86–88 and 105–110 only keep their streaks. Example: if
                    // result[65] is 1 on three processed replies in a row, mResultCountArray[65]
                    // becomes 3, and one reply with 0 sets it back to 0.
                    if (result[1] != 1) {
                        mResultCountArray[1] = 0
                    } else {
                        mResultCountArray[1] = mResultCountArray[1] + 1
                        ishuman = true
                    }
                    if (result[2] != 1) {
                        mResultCountArray[2] = 0
                    } else {
                        mResultCountArray[2] = mResultCountArray[2] + 1
                        ishuman = true
                    }
                    if (result[3] != 1) {
                        mResultCountArray[3] = 0
                    } else {
                        mResultCountArray[3] = mResultCountArray[3] + 1
                        ishuman = true
                    }
                    if (result[4] != 1) {
                        mResultCountArray[4] = 0
                    } else {
                        mResultCountArray[4] = mResultCountArray[4] + 1
                        ishuman = true
                    }
                    if (result[5] != 1) {
                        mResultCountArray[5] = 0
                    } else {
                        mResultCountArray[5] = mResultCountArray[5] + 1
                        ishuman = true
                    }
                    if (result[65] != 1) {
                        mResultCountArray[65] = 0
                    } else {
                        mResultCountArray[65] = mResultCountArray[65] + 1
                        faceStr += " 正脸\n"
                        ishuman = true
                    }
                    if (result[66] != 1) {
                        mResultCountArray[66] = 0
                    } else {
                        mResultCountArray[66] = mResultCountArray[66] + 1
                        faceStr += " 向左侧脸\n"
                        ishuman = true
                    }
                    if (result[67] != 1) {
                        mResultCountArray[67] = 0
                    } else {
                        mResultCountArray[67] = mResultCountArray[67] + 1
                        faceStr += " 向右侧脸\n"
                        ishuman = true
                    }
                    if (result[68] != 1) {
                        mResultCountArray[68] = 0
                    } else {
                        mResultCountArray[68] = mResultCountArray[68] + 1
                        faceStr += " 左歪头\n"
                        ishuman = true
                    }
                    if (result[69] != 1) {
                        mResultCountArray[69] = 0
                    } else {
                        mResultCountArray[69] = mResultCountArray[69] + 1
                        faceStr += " 右歪头\n"
                        ishuman = true
                    }
                    if (result[70] != 1) {
                        mResultCountArray[70] = 0
                    } else {
                        mResultCountArray[70] = mResultCountArray[70] + 1
                        faceStr += " 抬头\n"
                        ishuman = true
                    }
                    if (result[71] != 1) {
                        mResultCountArray[71] = 0
                    } else {
                        mResultCountArray[71] = mResultCountArray[71] + 1
                        faceStr += " 低头\n"
                        ishuman = true
                    }
                    if (result[85] != 1) {
                        mResultCountArray[85] = 0
                    } else {
                        mResultCountArray[85] = mResultCountArray[85] + 1
                        faceStr += " 闭眼\n"
                    }

                    if (result[86] != 1) {
                        mResultCountArray[86] = 0
                    } else {
                        mResultCountArray[86] = mResultCountArray[86] + 1
                    }
                    if (result[87] != 1) {
                        mResultCountArray[87] = 0
                    } else {
                        mResultCountArray[87] = mResultCountArray[87] + 1
                    }
                    if (result[88] != 1) {
                        mResultCountArray[88] = 0
                    } else {
                        mResultCountArray[88] = mResultCountArray[88] + 1
                    }
                    if (result[105] != 1) {
                        mResultCountArray[105] = 0
                    } else {
                        mResultCountArray[105] = mResultCountArray[105] + 1
                    }
                    if (result[106] != 1) {
                        mResultCountArray[106] = 0
                    } else {
                        mResultCountArray[106] = mResultCountArray[106] + 1
                    }
                    if (result[107] != 1) {
                        mResultCountArray[107] = 0
                    } else {
                        mResultCountArray[107] = mResultCountArray[107] + 1
                    }
                    if (result[108] != 1) {
                        mResultCountArray[108] = 0
                    } else {
                        mResultCountArray[108] = mResultCountArray[108] + 1
                    }
                    if (result[109] != 1) {
                        mResultCountArray[109] = 0
                    } else {
                        mResultCountArray[109] = mResultCountArray[109] + 1
                    }
                    if (result[110] != 1) {
                        mResultCountArray[110] = 0
                    } else {
                        mResultCountArray[110] = mResultCountArray[110] + 1
                    }
                    // With no presence flag, index 0 grows by one per reply, so
                    // calculateFaceLevel1Second returns 0 on every such reply.
                    if (!ishuman) {
                        faceStr += " 没有检测到人脸\n"
                        mResultCountArray[0] = mResultCountArray[0] + 1
                    } else {
                        mResultCountArray[0] = 0
                    }

                    // The stored value is a string of one digit per processed reply. The key
                    // includes the user id and course id, so each course keeps its own history.
                    val string = sharedPreferences?.getString("face_level_${Personal.uid}_$courseId", "")
                    val faceLevel = calculateFaceLevel1Second(mResultCountArray, ishuman)
                    checkTipTime(faceLevel)
                    // Level 6 means no listed pose matched. It is not stored or sent to
                    // TrackerFocus, but the listener still receives it. Example: a stored "55"
                    // followed by level 3 becomes "553".
                    if (faceLevel != 6) {
                        TrackerFocus.setFaceFocus(faceLevel.toString())
                        val faceFocus = "$string$faceLevel"
                        // commit writes synchronously on this handler's thread before the listener
                        // is told.
                        sharedPreferences?.edit()?.putString("face_level_${Personal.uid}_$courseId", faceFocus)?.commit()
                    }
                    mListener?.apply {
                        val args = Bundle()
                        args.putInt(EXTRA_FACE_LEVEL, faceLevel)
                        onFragmentInteraction(TAG, ACTION_CHANGE_FACE_LEVEL, args)
                    }
                    // The throttle is measured from the end of processing, not from when the reply
                    // arrived.
                    time = System.currentTimeMillis()
                    // requireView throws IllegalStateException when the fragment has no view.
                    requireView().findViewById<TextView>(R.id.tv_face_expression)?.text = faceStr

                }

            }
            super.handleMessage(msg)
        }
    })

    /**
     * The course id is read from the arguments set by newInstance; it forms the preference key and
     * is passed to TrackerFocus.init.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (arguments != null) {
            courseId = arguments?.getString(ARG_COURSE_ID)
        }
    }

    /**
     * Works on raw flags rather than streak counts. It returns 0 with no face, 1 if result[70] >=
     * 3, 2 if result[86] is not 1, 3 when result[65] is not 1 and result[3] is 1, 4 when
     * result[65] is not 1, and otherwise 5.
     */
    fun calculateFaceLevel(result: ArrayList<Int>, hasFace: Boolean): Int {

        if (!hasFace) {
            return 0
        } else {
            if (result[70] >= 3) {
                return 1
            }
            if (result[86] != 1) {
                return 2
            } else {
                if (result[65] != 1 && result[3] == 1) {
                    return 3
                }
                if (result[65] != 1) {
                    return 4
                }
                if (result[65] != 1) {
                    return 0
                }
            }
            return 5
        }
    }

    /**
     * Maps streak counts to a level, checking in priority order: no face 0, head up 1, eyes closed
     * 2, turned or head down 3, tilted 4, frontal 5, none of these 6. Example: counts [0]=0,
     * [70]=0, [85]=2, [65]=4 give 2, because the closed-eye test runs before the frontal one.
     * hasFace is not read.
     */
    fun calculateFaceLevel1Second(result: ArrayList<Int>, hasFace: Boolean): Int {

        if (result[0] >= 1) {
            //没有检测到人脸
            return 0
        } else {
            if (result[70] >= 1) {
                //抬头
                return 1
            }
            if (result[85] >= 1) {
                //闭眼
                return 2
            } else {
                if (result[66] >= 1 || result[67] >= 1 || result[71] >= 1) {
                    //侧脸或低头
                    return 3
                }
                if (result[68] >= 1 || result[69] >= 1) {
                    //歪头
                    return 4
                }
                if (result[65] >= 1) {
                    //正脸
                    return 5
                }
                return 6
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_live_face, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The surface callback is added only when a front camera exists, so without one
        // surfaceCreated never fires and startPreview never opens the camera.
        if (Helper.hasFrontFacingCamera()) {
            val mSurfaceView = requireView().findViewById<SurfaceView>(R.id.surface_view)
            val surfaceHolder = mSurfaceView.holder
            surfaceHolder.addCallback(this)
        }
        // Adds 111 zeros so the handler's indices 0..110 are valid.
        for (index in 1..111) {
            mResultCountArray.add(0)
        }
        bindview()
    }

    private var sharedPreferences: SharedPreferences? = null

    private fun bindview() {
        // Preferences are kept in a per-user file; the handler adds per-course keys inside it.
        sharedPreferences = EducationApplication.INSTANCE.getSharedPreferences("education_user_face_${Personal.uid}", Context.MODE_PRIVATE)
        // A tap on the camera option layer asks the listener to check permission, and
        // isFastDoubleClick drops rapid repeat taps.
        requireView().findViewById<ConstraintLayout>(R.id.cl_camera_option).setOnClickListener throttleFirst@{
            if (isFastDoubleClick()) {
                return@throttleFirst
            }

            mListener?.onFragmentInteraction(TAG, ACTION_CHECK_FACE_PERMISSION)
        }

    }


    /**
     * Called after surfaceCreated and on each size change. Every call runs the full startPreview
     * checks; if the camera is already open, the call only sets onShow back to true.
     */
    override fun surfaceChanged(holder: SurfaceHolder?, format: Int, width: Int, height: Int) {
        Log.d(TAG, "surfaceChanged")
        startPreview()
    }

    /**
     * The camera must be released here because its preview display is this surface;
     * mIsSurfaceCreated is cleared afterwards so later startPreview calls stop at the surface
     * check.
     */
    override fun surfaceDestroyed(holder: SurfaceHolder?) {
        Log.d(TAG, "surfaceDestroyed")
        stopPreview()
        mIsSurfaceCreated = false
    }

    override fun surfaceCreated(holder: SurfaceHolder?) {
        mIsSurfaceCreated = true
    }

    /**
     * Each frame is rotated to mDisplayOrientation and sent as the "bytearray" entry of a Bundle,
     * with replyTo pointing at mMessenger so results return to the handler. The what and arg1
     * values are sent as given. A null frame is replaced by a zero-filled buffer of 640×480×3/2 =
     * 460800 bytes.
     */
    override fun onPreviewFrame(data: ByteArray?, camera: Camera?) {
        if (!isResume){
            return
        }
        var data = data
        val msg = Message.obtain()
        msg.what = 0x1110
        msg.arg1 = 12345
        val bundle = Bundle()
        val imageWidth = 640
        val imageHeight = 480
        val newDatas = ByteArray(imageWidth * imageHeight * 3 / 2)
        // A frame of any other size that would be rotated is dropped.
        if (data != null && data.size != newDatas.size && mDisplayOrientation != 0) {
            return
        }
        if (data == null) {
            data = newDatas
        } else {
            // Orientation 0 sends the frame unrotated, whatever its size.
            when {
                mDisplayOrientation == 90 -> data = rotateYUV420Degree90(data, imageWidth, imageHeight)
                mDisplayOrientation == 180 -> data = rotateYUV420Degree180(data, imageWidth, imageHeight)
                mDisplayOrientation == 270 -> data = rotateYUV420Degree270(data, imageWidth, imageHeight)
            }
        }
        bundle.putByteArray("bytearray", data)
        msg.obj = bundle
        // With no connected service, serverMessenger is null and the message is quietly not sent.
        try {
            msg.replyTo = mMessenger
            serverMessenger?.send(msg)
        } catch (e: RemoteException) {
            e.printStackTrace()
        }

    }

    /**
     * The Y plane is written column by column, each source column read from bottom row to top,
     * which turns the image 90° clockwise; the output is imageHeight wide. Example for 640×480:
     * output bytes 0..479 are source column 0, rows 479 down to 0.
     */
    private fun rotateYUV420Degree90(data: ByteArray, imageWidth: Int, imageHeight: Int): ByteArray {
        val yuv = ByteArray(imageWidth * imageHeight * 3 / 2)
        // 旋转Y分量
        var nPos = 0
        for (i in 0 until imageWidth) {
            for (j in imageHeight - 1 downTo 0) {
                yuv[nPos++] = data[j * imageWidth + i]
            }
        }
        // 旋转UV分量 从数组末尾倒序写入
        val uPos = imageWidth * imageHeight
        var pos = imageWidth * imageHeight * 3 / 2 - 1
        // i runs 639, 637, ..., 1 for a 640-wide frame: 320 interleaved chroma pairs × 240 chroma
        // rows × 2 bytes = 153600, which fills the whole chroma area. Each pair keeps its byte
        // order while its position moves.
        var i = imageWidth - 1
        while (i > 0) {
            for (j in 0 until imageHeight / 2) {
                val k = j * imageWidth + uPos
                yuv[pos] = data[k + i]
                pos--
                yuv[pos] = data[k + (i - 1)]
                pos--
            }
            i -= 2
        }
        return yuv
    }

    /**
     * Reverses the Y bytes, then reverses the order of the chroma pairs while keeping the two
     * bytes of each pair in order. Example for 640×480: the last pair (460798, 460799) becomes the
     * first chroma pair, at 307200 and 307201.
     */
    private fun rotateYUV420Degree180(data: ByteArray, imageWidth: Int, imageHeight: Int): ByteArray {
        val yuv = ByteArray(imageWidth * imageHeight * 3 / 2)
        var i = 0
        var count = 0
        i = imageWidth * imageHeight - 1
        while (i >= 0) {
            yuv[count] = data[i]
            count++
            i--
        }
        i = imageWidth * imageHeight * 3 / 2 - 1
        while (i >= imageWidth * imageHeight) {
            yuv[count++] = data[i - 1]
            yuv[count++] = data[i]
            i -= 2
        }
        return yuv
    }

    /**
     * The Y plane is written column by column, each column from top to bottom. Chroma pairs are
     * copied the same way, by even column and then by chroma row. The whole buffer is then passed
     * through rotateYUV420Degree180. That step depends only on the buffer length, so the swapped
     * width and height do not matter to it.
     */
    fun rotateYUV420Degree270(data: ByteArray, imageWidth: Int, imageHeight: Int): ByteArray {
        val yuv = ByteArray(imageWidth * imageHeight * 3 / 2)
        val uv_height = if (imageWidth == 0 && imageHeight == 0) 0 else imageHeight shr 1 //uvHeight = height / 2
        //保存Y分量
        var i = 0
        var count = 0
        while (i < imageWidth) {
            var j = 0
            while (j < imageHeight) {
                yuv[count] = data[j * imageWidth + i]
                count++
                j++
            }
            i++
        }

        //保存uv分量
        var j = 0
        while (j < imageWidth) {
            i = imageHeight * imageWidth
            var k = 0
            while (k < uv_height) {
                yuv[count] = data[i + j]
                yuv[count + 1] = data[i + j + 1]
                count += 2
                i += imageWidth
                k++
            }
            j += 2
        }
        return rotateYUV420Degree180(yuv, imageWidth, imageHeight)
    }

    override fun onResume() {
        // The surface may have been hidden by dissmissSurface; making it visible again lets
        // surfaceCreated and surfaceChanged run, and those restart the preview.
        requireView().findViewById<SurfaceView>(R.id.surface_view).visibility = View.VISIBLE
        Log.d(TAG, "onResume")
        super.onResume()
        isResume = true
        // Binding starts on each resume because onPause always unbinds.
        connectService()
        // Tracking is stopped in onPause only when onShow was true, so here it is restarted only
        // in that same case.
        if (onShow) {
            startTrack()
        }
        if (!Helper.isInstallApp(requireContext(), "com.sensetime.humanaction")) {
            //显示提示图层 人脸服务未安装
            requireView().findViewById<ConstraintLayout>(R.id.cl_camera_option).visibility = View.VISIBLE
            mListener?.onFragmentInteraction(TAG, ACTION_FACE_SERVICE_NOT_EXIT)
        } else if (!onShow) {
            mListener?.onFragmentInteraction(TAG, ACTION_FACE_SERVICE_EXIT)
        }
        // Adds the surface callback again on each resume, as onViewCreated does.
        if (Helper.hasFrontFacingCamera()) {
            val mSurfaceView = requireView().findViewById<SurfaceView>(R.id.surface_view)
            val surfaceHolder = mSurfaceView.holder
            surfaceHolder.addCallback(this)
        }
    }

    /**
     * connectService runs from both onResume and startPreview. A non-null conn marks a bind
     * already asked for, so a second call does not bind twice. If resolving the intent fails or
     * bindService returns false, conn is cleared so a later call can try again.
     */
    private fun connectService() {
        try {
            if (!mBond && conn == null) {
                Log.d(TAG, "bind service")
                val intent = Intent()
                intent.action = "sensetime.senseme.humanaction.detect.service"
                // Binding needs an explicit intent, so the implicit action is first turned into a
                // named component.
                val explicitFromImplicitIntent = createExplicitFromImplicitIntent(requireContext(), intent)
                conn = MyConn()
                if (explicitFromImplicitIntent?.let { context?.bindService(it, conn!!, Context.BIND_AUTO_CREATE) } != true) conn = null
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Clearing isResume first stops frames from being forwarded. The state is reset before
     * unbindService, so no field still points at the old binding. The camera itself is not
     * released here; that happens in surfaceDestroyed or onDestroy.
     */
    override fun onPause() {
        super.onPause()
        try {
            isResume = false
            if (onShow) {
                disposable?.disposeIfNot()
                disposable = null
                TrackerFocus.endFaceTrack()
            }
            conn?.let {
                conn = null
                mBond = false
                serverMessenger = null
                context?.unbindService(it)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        stopPreview()
        conn = null
    }

    private var conn: MyConn? = null

    /**
     * Returns null unless exactly one installed service handles the action; none or several both
     * give null. Otherwise it returns a copy of the intent aimed at that service's package and
     * class.
     */
    fun createExplicitFromImplicitIntent(context: Context, implicitIntent: Intent): Intent? {
        val pm = context.packageManager
        val resolveInfo = pm.queryIntentServices(implicitIntent, 0)

        if (resolveInfo == null || resolveInfo.size != 1) {
            Log.d(TAG, "resolveInfo == null")
            return null
        }

        val serviceInfo = resolveInfo[0]
        val packageName = serviceInfo.serviceInfo.packageName
        val className = serviceInfo.serviceInfo.name
        val component = ComponentName(packageName, className)

        val explicitIntent = Intent(implicitIntent)
        explicitIntent.component = component

        return explicitIntent
    }

    /**
     * Checks run in this order: permission, front camera, user consent, installed service,
     * surface, and an already open camera. Every early return except the one for an already open
     * camera leaves onShow false. A permission
     * request resumes here through onRequestPermissionsResult.
     */
    fun startPreview() {
        requireView().findViewById<SurfaceView>(R.id.surface_view).visibility = View.VISIBLE
        // Binding here lets a start from surfaceChanged connect the service even if onResume's
        // attempt failed.
        connectService()
        onShow = false
        Log.d(TAG, "startPreview  start")
        requestPermissions = false
        // One permission not granted is enough to ask for all of FACE_PERMISSIONS.
        for (permission in FACE_PERMISSIONS) {
            if (activity?.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions = true
                break
            }
        }
        if (requestPermissions) {
            Log.d(TAG, "requestPermissions")
            // The answer comes back in onRequestPermissionsResult under REQUEST_CODE_FACE, which
            // calls startPreview again once everything is granted.
            requestPermissions(FACE_PERMISSIONS, REQUEST_CODE_FACE)
            return
        }
        if (!checkCameraFacing(Camera.CameraInfo.CAMERA_FACING_FRONT)) {
            Log.d(TAG, "!checkCameraFacing")
            mListener?.onFragmentInteraction(TAG, ACTION_FACE_FRONT_CAMERA_NOT_EXIT)
            return
        }
        if (mAgreeFace.value == false) {
            Log.d(TAG, "!mAgreeFace")
            return
        }
        if (!Helper.isInstallApp(requireContext(), "com.sensetime.humanaction")) {
            //显示提示图层 人脸服务未安装
            requireView().findViewById<ConstraintLayout>(R.id.cl_camera_option).visibility = View.VISIBLE
            Log.d(TAG, "!isInstallApp")
            mListener?.onFragmentInteraction(TAG, ACTION_FACE_SERVICE_NOT_EXIT)
            mListener?.onFragmentInteraction(TAG, ACTION_FACE_SERVICE_GO_DOWNLOAD)
            return
        } else {
            Log.d(TAG, "isInstallApp")

        }
        if (!mIsSurfaceCreated) {
            Log.d(TAG, "!mIsSurfaceCreated")
            mListener?.onFragmentInteraction(TAG, ACTION_FACE_SERVICE_EXIT)
            return
        }
        Log.d(TAG, "startPreview")
        try {
            if (mCamera != null) {
                Log.d(TAG, "cant startPreview")
                onShow = true
                return
            }
            mCamera = Camera.open(CAMERA_ID)
            val parameters = mCamera?.parameters
            // onPreviewFrame expects 640×480 frames. If the largest supported size within that
            // bound is smaller, its frames are dropped whenever mDisplayOrientation is not 0. If
            // no size fits, the camera's default preview size is kept.
            val size = getBestPreviewSize(640, 480, parameters)
            if (size != null) {
                parameters?.setPreviewSize(size.width, size.height)
                Timber.i("size width = ${size.width} size.height=${size.height}")
            }
            if (parameters?.getSupportedFocusModes()?.contains("auto") == true) {
                parameters?.focusMode = "auto"
            }
            // The changed Parameters object only takes effect when it is written back to the
            // camera.
            mCamera?.parameters = parameters
            mCamera?.setPreviewCallback(this)
            (context as Activity).apply { setCameraDisplayOrientation(this) }
            mCamera?.setPreviewDisplay(requireView().findViewById<SurfaceView>(R.id.surface_view).holder)
            // mCameraFacing starts equal to the front-facing constant, so by default both
            // SystemPropertiesProxy calls in this block run.
            if (mCameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                SystemPropertiesProxy.setDralatroAppFlag(context)
            }
            mCamera?.startPreview()
            // When SystemPropertiesProxy.isErrorCamera reports true, the preview is stopped and
            // started again after 500 ms, with the flag set again and the preview callback put
            // back.
            if (mCameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT && SystemPropertiesProxy.isErrorCamera(context)) {
                mHandler.postDelayed({
                    mCamera?.stopPreview()
                    SystemPropertiesProxy.setDralatroAppFlag(context)
                    mCamera?.startPreview()
                    mCamera?.setPreviewCallback(this)
                }, 500)
            }
            onShow = true
            // Hardware face detection starts only when the camera reports it can find at least one
            // face; stopPreview checks the same value before stopping it.
            val maxNumDetectedFaces = mCamera?.parameters?.maxNumDetectedFaces
            if (maxNumDetectedFaces != null && maxNumDetectedFaces > 0) {
                startFaceDetect()
            }
        } catch (e: Exception) {
            // Any failure while opening or setting up the camera releases it through stopPreview
            // and leaves onShow false.
            onShow = false
            stopPreview()
            Log.d(TAG, e.message)
            return
        }

        courseId?.let { TrackerFocus.init(it) }
        startTrack()

        // The camera-open state is shown here only if the service is already bound. Otherwise
        // MyConn.onServiceConnected shows it when the connection arrives, without the toast.
        if (onShow && mIsSurfaceCreated && mBond) {
            requireView().findViewById<ConstraintLayout>(R.id.cl_camera_option).visibility = View.GONE
            mListener?.onFragmentInteraction(TAG, ACTION_FACE_CAMERA_OPEN)
            ToastUtil.showToast(context, getString(R.string.face_service_open))
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        Timber.i("onRequestPermissionsResult requestCode $requestCode permissions ${permissions.toString()} grantResults ${grantResults.toString()}")
        when (requestCode) {
            REQUEST_CODE_FACE -> {
                // All results are combined with AND, so a single denial counts as refused. An
                // empty grantResults, which comes with a cancelled request, does nothing.
                var allowed = true
                for (i in permissions.indices) {
                    allowed = allowed and (PackageManager.PERMISSION_GRANTED == grantResults[i])
                }
                if (grantResults.size > 0) {
                    if (allowed) {
                        startPreview()
                    } else {
                        //不允许权限 不开启人脸
                        mListener?.onFragmentInteraction(TAG, ACTION_FACE_SERVICE_EXIT)
                    }
                }

                return
            }
        }
    }

    /**
     * 找到最佳尺寸  最大且要<=此值
     */
    private fun getBestPreviewSize(width: Int, height: Int, parameters: Camera.Parameters?): Camera.Size? {
        // Picks the largest-area supported size whose width and height both fit the bounds; on
        // equal areas the first one found stays. Example: from 800×600, 640×480 and 320×240 it
        // returns 640×480, because 800×600 is too big. Null parameters or no fitting size give
        // null.
        var result: Camera.Size? = null
        if (parameters != null) {
            for (size in parameters.supportedPreviewSizes) {
                if (size.width <= width && size.height <= height) {
                    if (result == null) {
                        result = size
                    } else {
                        val resultArea = result.width * result.height
                        val newArea = size.width * size.height
                        if (newArea > resultArea)
                            result = size
                    }
                }
            }
        }
        return result
    }

    /**
     * 适配屏幕旋转
     */
    private fun setCameraDisplayOrientation(activity: Activity) {
        // Reads the camera info for index mCameraFacing.
        val info = android.hardware.Camera.CameraInfo()
        android.hardware.Camera.getCameraInfo(mCameraFacing, info)
        val rotation = activity.windowManager.defaultDisplay.rotation
        var degrees = 0
        when (rotation) {
            Surface.ROTATION_0 -> degrees = 0
            Surface.ROTATION_90 -> degrees = 90
            Surface.ROTATION_180 -> degrees = 180
            Surface.ROTATION_270 -> degrees = 270
        }
        val orientation = resources.configuration.orientation
        // True when the screen is landscape at rotation 0 or 180, or portrait at 90 or 270, which
        // means a display whose natural orientation is landscape. That branch ignores the sensor's
        // own orientation and uses only the display rotation.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE && (degrees + 360) % 180 == 0 || (orientation == Configuration.ORIENTATION_PORTRAIT) && (degrees + 90 + 360) % 180 == 0) {
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                mDisplayOrientation = degrees % 360
                mDisplayOrientation = (360 - mDisplayOrientation) % 360
            } else {
                mDisplayOrientation = (degrees + 360) % 360
            }
        } else {
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                // Example: front camera with sensor orientation 270, portrait, rotation 0. The
                // condition above is false, (270 + 0) % 360 = 270 and (360 − 270) % 360 = 90, so
                // frames are turned 90°.
                mDisplayOrientation = (info.orientation + degrees) % 360
                mDisplayOrientation = (360 - mDisplayOrientation) % 360
            } else {
                mDisplayOrientation = (info.orientation - degrees + 360) % 360
            }
        }
        mCamera?.setDisplayOrientation(mDisplayOrientation)
    }

    /**
     * 启动人脸识别
     */
    private fun startFaceDetect() {
        // Each face-detection callback maps the faces into view coordinates and hands them to
        // FaceView for drawing.
        mCamera?.startFaceDetection()
        mCamera?.setFaceDetectionListener { faces, _ ->
            val rectFs = transForm(faces)
            requireView().findViewById<FaceView>(R.id.face_view).setFaces(rectFs)
        }
    }

    /**
     * 将值由相机坐标转换成屏幕坐标
     */
    private fun transForm(faces: Array<Camera.Face>): ArrayList<RectF> {
        // Camera.Face rectangles use coordinates from −1000 to 1000 on both axes. The matrix
        // mirrors x for the front camera, turns by mDisplayOrientation, scales the 2000-unit range
        // to the SurfaceView size, and moves the origin to the view centre. Example: a view 1080
        // wide at orientation 0 with the back camera maps x = 1000 to 1000 × 1080 / 2000 + 540 =
        // 1080; with the front camera, mirroring maps it to 0.
        val matrix = Matrix()
        val com = if (mCameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT) -1f else 1f
        matrix.setScale(com, 1f)

        matrix.postRotate(mDisplayOrientation * 1f)
        val surfaceView = requireView().findViewById<SurfaceView>(R.id.surface_view)
        val x2 = 1000 * 2f
        val y2 = 1000 * 2f
        matrix.postScale(surfaceView.width / x2, surfaceView.height / y2)
        matrix.postTranslate(surfaceView.width / 2f, surfaceView.height / 2f)
        val rectFList = ArrayList<RectF>()
        for (i in faces.indices) {
            val rectf = RectF(faces[i].rect)
            val f1 = RectF(0f, 0f, 0f, 0f)
            matrix.mapRect(f1, rectf)
            rectFList.add(f1)
        }
        return rectFList
    }

    private inner class MyConn : ServiceConnection {

        /**
         * Once serverMessenger is set, onPreviewFrame starts delivering frames. The UI switches to
         * the open state only if the preview is already running and the surface exists.
         */
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            serverMessenger = Messenger(service)

            Timber.i("服务连接成功$name")
            mBond = true
            if (onShow && mIsSurfaceCreated && mBond) {
                requireView().findViewById<ConstraintLayout>(R.id.cl_camera_option).visibility = View.GONE
                mListener?.onFragmentInteraction(TAG, ACTION_FACE_CAMERA_OPEN)
            }

        }

        /**
         * conn stays non-null here, so connectService will not bind again until onPause clears it.
         */
        override fun onServiceDisconnected(name: ComponentName) {
            Timber.i("服务连接失败$name")
            serverMessenger = null
            mBond = false
        }

    }

    /**
     * 隐藏相机预览
     */
    fun dissmissSurface() {
        // Hiding a SurfaceView destroys its surface, which reaches stopPreview through
        // surfaceDestroyed; onResume makes the surface visible again.
        requireView().findViewById<SurfaceView>(R.id.surface_view).visibility = View.GONE
    }

    fun stopPreview() {
        // onShow is cleared even when no camera is open.
        onShow = false
        Log.d(TAG, "stopPreview3")
        mCamera?.let {
            try {
                // The preview callback is removed before the preview stops, so onPreviewFrame gets
                // no frames during teardown.
                it.setPreviewCallback(null)
                it.stopPreview()
                val maxNumDetectedFaces = it.parameters?.maxNumDetectedFaces
                if (maxNumDetectedFaces != null && maxNumDetectedFaces > 0) {
                    it.stopFaceDetection()
                    it.setFaceDetectionListener(null)
                }
                // mCamera is cleared only after a successful release; startPreview opens a new
                // camera only when it is null.
                it.release()
                mCamera = null
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    @SuppressLint("NewApi")
    fun checkCameraFacing(facing: Int): Boolean {
        // Below API level 9 this always returns false, which startPreview treats as no front
        // camera.
        if (Helper.sdkVersion < Build.VERSION_CODES.GINGERBREAD) {
            return false
        }
        val cameraCount = Camera.getNumberOfCameras()
        val info = Camera.CameraInfo()
        // Returns true on the first camera whose facing matches; with no cameras it returns false.
        for (i in 0 until cameraCount) {
            Camera.getCameraInfo(i, info)
            if (facing == info.facing) {
                return true
            }
        }
        return false
    }

    override fun onPictureTaken(data: ByteArray?, camera: Camera?) {

    }

    companion object {
        /**
         * 在线直播间 ID
         */
        val ARG_COURSE_ID = "${FaceRecognitionFragment::class.java.name}.args.COURSE_ID"

        /**
         * 隐藏人脸识别 界面  操作类型
         */
        val ACTION_HIDE_FACE_FRAGMENT = "${FaceRecognitionFragment::class.java.name}.action.HIDE_FACE_FRAGMENT"

        /**
         * 专注度等级发生变化 操作类型
         */
        val ACTION_CHANGE_FACE_LEVEL = "${FaceRecognitionFragment::class.java.name}.action.CHANGE_FACE_LEVEL"
        /**
         * 相机 专注度 等级
         */
        val EXTRA_FACE_LEVEL = "${LiveWhiteboardFragment::class.java.name}.extra.EXTRA_FACE_LEVEL"

        /**
         * 人脸识别 相机操作的服务没安装
         */
        val ACTION_FACE_SERVICE_NOT_EXIT = "${FaceRecognitionFragment::class.java.name}.action.FACE_SERVICE_NOT_EXIT"

        /**
         * 人脸识别 相机操作的服务未开启
         */
        val ACTION_FACE_SERVICE_EXIT = "${FaceRecognitionFragment::class.java.name}.action.FACE_SERVICE_EXIT"

        /**
         * 人脸识别 前置相机不存在
         */
        val ACTION_FACE_FRONT_CAMERA_NOT_EXIT = "${FaceRecognitionFragment::class.java.name}.action.ACTION_FACE_FRONT_CAMERA_NOT_EXIT"

        /**
         * 人脸识别 相机操作服务正常运行
         */
        val ACTION_FACE_CAMERA_OPEN = "${FaceRecognitionFragment::class.java.name}.action.ACTION_FACE_CAMERA_OPEN"
        /**
         * 检查人脸识别 权限
         */
        val ACTION_CHECK_FACE_PERMISSION = "${FaceRecognitionFragment::class.java.name}.action.CHECK_FACE_PERMISSION"
        /**
         * 人脸识别 相机操作的服务未开启  告知下载人脸服务
         */
        val ACTION_FACE_SERVICE_GO_DOWNLOAD = "${FaceRecognitionFragment::class.java.name}.action.FACE_SERVICE_GO_DOWNLOAD"

        /**
         * 人脸识别 长时间不专心
         */
        val ACTION_FACE_NEED_SERIOUS = "${FaceRecognitionFragment::class.java.name}.action.FACE_NEED_SERIOUS"

        /**
         * 人脸识别 离开镜头
         */
        val ACTION_FACE_NO_FACE = "${FaceRecognitionFragment::class.java.name}.action.FACE_NO_FACE"
        /**
         * The course id is passed through arguments so onAttach can read it into courseId.
         */
        fun newInstance(courseId: String): FaceRecognitionFragment {
            val fragment = FaceRecognitionFragment()
            val args = Bundle()
            args.putString(ARG_COURSE_ID, courseId)
            fragment.arguments = args
            return fragment
        }

        val ARG_PERSON = "${FaceRecognitionFragment::class.java.name}.args.PERSON"
        /**
         * Checked one by one in startPreview, and requested together when any one is missing.
         */
        val FACE_PERMISSIONS    // 动态权限
                = arrayOf(Manifest.permission.CAMERA)


        /**
         * Compared in onRequestPermissionsResult to recognise this fragment's permission request.
         */
        private const val REQUEST_CODE_FACE = 3
    }

    private var disposable: Disposable? = null
    /**
     * Starts a face-track session at once. Every 300 seconds after that it ends the session and
     * starts a new one on the main thread. onPause disposes the timer when onShow is true.
     */
    private fun startTrack() {
        TrackerFocus.startFaceTrack()
        disposable = Observable.interval(300, 300, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribeBy(onNext = {
            TrackerFocus.endFaceTrack()
            TrackerFocus.startFaceTrack()
        })
    }

    /**
     * Called once per processed reply, so each step is at least one second. Levels 1 and 2
     * increase notSeriousTime; 0, 3, 4 and 5 reset it, and 6 leaves it alone. Level 0 increases
     * noFaceTime; 1 to 5 reset it, and 6 leaves it alone. Example: 301 replies in a row at level 1
     * or 2 send ACTION_FACE_NEED_SERIOUS and start the count again from 0.
     */
    private fun checkTipTime(faceLevel: Int) {
        if (faceLevel <= 2 && faceLevel != 0) { //不专心
            notSeriousTime++
        } else {
            if (faceLevel != 6) {
                notSeriousTime = 0
            }
        }
        if (faceLevel == 0) {
            noFaceTime++
        } else {
            if (faceLevel != 6) {
                noFaceTime = 0
            }
        }
        if (notSeriousTime > 300) {
            mListener?.onFragmentInteraction(TAG, ACTION_FACE_NEED_SERIOUS)
            notSeriousTime = 0
        }
        if (noFaceTime > 300) {
            mListener?.onFragmentInteraction(TAG, ACTION_FACE_NO_FACE)
            noFaceTime = 0
        }
    }

    /**
     * face授权弹出框
     */
    fun onFaceAllow() {
        // A second call is ignored while the dialog is showing.
        if (mFaceAllowDialog?.isShowing == true) return
        // Consent is cleared while the dialog is open, so any startPreview in the meantime stops
        // at the consent check.
        mAgreeFace.value = false
        val builder = FaceAllowDialog.Builder(requireContext())
        // Only confirming with the checkbox ticked stores consent, starts the preview and records
        // a statistics event with the course id. Confirming without the tick only shows a toast
        // and keeps the dialog open.
        builder.onConfirm = {
            val checkBox = it.findViewById<AppCompatCheckBox>(R.id.cb_face_allow)
            if (checkBox.isChecked) {
                it.dismiss()
                mAgreeFace.value = true
                startPreview()

                ClientStatisticsManager.onEvent(builder.context,
                        JSONObject().apply {
                            put(Key.PAGE_NAME, Page.LIVE)
                            put(Key.EVEBT_ID, "人脸识别")
                            put(Key.EVEBT_LABEL, "开启人脸识别权限")
                        },
                        JSONObject().apply {
                            put(Key.LESSON_ID, courseId)
                        })
            } else {
                ToastUtil.showToast(builder.context, "未允许权限")
            }
        }
        builder.onNotAllow = {
            it.dismiss()
            mAgreeFace.value = false
        }
        mFaceAllowDialog = builder.show()
    }
}
