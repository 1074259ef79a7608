/*
 * Produces a per-install device UUID and keeps it stable by saving it in private shared
 * preferences. generateUuid collects four hardware identifiers through the private getters. It
 * then takes the stored value if there is one, and otherwise the first usable identifier, hashed
 * into a name-based UUID, with a random UUID as the last resort. Whatever is chosen is written
 * back under the same key, so later reads return the stored value.
 */
package com.dralatro.live.education.util

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.net.wifi.WifiManager
import android.os.Build
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.TextUtils
import com.dralatro.live.education.EducationApplication
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import java.util.UUID

object UUIDHelper {

    /**
     * An Android id equal to this value is treated as unusable, and generateUuid moves on to the
     * next source.
     */
    private const val FAKE_ANDROID_ID = "9774d56d682e549c"
    //WifiManager 中的 getConnectionInfo 对象不能获取真实 mac 地址时返回的值
    private const val FAKE_MAC_ADDRESS = "02:00:00:00:00:00"
    private const val PREFS_FILE = "device_id.xml"
    private const val KEY_DEVICE_ID = "device_id"

    /**
     * While the backing field is null, each read calls generateUuid with the application context;
     * the value stays the same across reads because of the preference that method reads and
     * writes.
     */
    val uuid: UUID? = null
        get() {
            if (field == null) {
                return generateUuid(EducationApplication.INSTANCE.applicationContext)
            }
            return field
        }

    @SuppressLint("HardwareIds")
    private fun generateUuid(context: Context): UUID {
        val preferences = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE)
        val sharedId = preferences.getString(KEY_DEVICE_ID, null)

        val serialId = getSerialId(context)
        val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        val deviceId = getDeviceId(context)
        val macAddress = getMacAddress(context)

        var uuid: UUID
        try {
            // Sources are tried in order: stored id, serial, Android id, IMEI or MEID, MAC, then
            // random. nameUUIDFromBytes is deterministic, so if the preference is cleared, the
            // same UUID comes back as long as the same source is still available.
            uuid = if (!TextUtils.isEmpty(sharedId)) {
                UUID.fromString(sharedId)
            } else if (!TextUtils.isEmpty(serialId)) {
                UUID.nameUUIDFromBytes(serialId!!.toByteArray(Charset.forName("utf8")))
            } else if (!TextUtils.isEmpty(androidId) && FAKE_ANDROID_ID != androidId) {
                UUID.nameUUIDFromBytes(androidId.toByteArray(Charset.forName("utf8")))
            } else if (!TextUtils.isEmpty(deviceId)) {
                UUID.nameUUIDFromBytes(deviceId!!.toByteArray(Charset.forName("utf8")))
            } else if (!TextUtils.isEmpty(macAddress)) {
                UUID.nameUUIDFromBytes(macAddress!!.toByteArray(Charset.forName("utf8")))
            } else {
                UUID.randomUUID()
            }
        } catch (e: UnsupportedEncodingException) {
            // don't get happened
            uuid = UUID.randomUUID()
        }

        // apply writes asynchronously, and the value is rewritten on every call, including when it
        // came from the stored id.
        preferences.edit().putString(KEY_DEVICE_ID, uuid.toString()).apply()
        return uuid
    }

    /**
     * Android 8 (API 26) 起使用 Build.getSerial()，调用前判断是否有 READ_PHONE_STATE 权限，
     * 如果有返回sn值，否则返回null。
     */
    @SuppressLint("HardwareIds")
    private fun getSerialId(context: Context): String? {
        // A SecurityException from Build.getSerial, even after the permission check passes, still
        // yields null; on older releases Build.UNKNOWN is treated as absent.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            when(context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE)) {
                PackageManager.PERMISSION_GRANTED -> try { Build.getSerial() } catch (e: SecurityException) { null }
                else -> null
            }
        } else {
            if (Build.SERIAL != Build.UNKNOWN) Build.SERIAL else null
        }
    }

    /**
     * 获取 IMEI or MEID, 没有权限则返回 null。
     *
     * @return 返回值可能为null
     */
    @SuppressLint("HardwareIds")
    private fun getDeviceId(context: Context): String? {
        var deviceId: String? = null
        if (context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            // On API 26 and later an empty IMEI falls back to MEID, while older releases use the
            // deviceId call; any SecurityException produces null.
            deviceId = try { if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                deviceId = telephonyManager.imei
                if (TextUtils.isEmpty(deviceId)) {
                    //如果没有IMEI则返回Meid
                    telephonyManager.meid
                } else {
                    deviceId
                }
            } else {
                telephonyManager.deviceId
            } } catch (e: SecurityException) { null }
        }
        return deviceId
    }

    /**
     * 获取 mac 地址
     */
    @SuppressLint("HardwareIds")
    private fun getMacAddress(context: Context): String? {
        val wifiManager = context.applicationContext
            .getSystemService(Context.WIFI_SERVICE) as WifiManager
        val wifiInfo = wifiManager.connectionInfo
        val macAddress = wifiInfo.macAddress
        // The placeholder address becomes null so that generateUuid falls through to a random UUID
        // instead of hashing a value that many devices would share.
        return if (FAKE_MAC_ADDRESS == macAddress) null else macAddress
    }

}
