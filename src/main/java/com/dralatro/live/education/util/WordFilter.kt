/*
 * Masks banned words in text with asterisks using a character trie built from a word list, and
 * keeps that list current on external storage. init and reinit read the highest-version banned
 * .txt file in the ban directory, or the bundled word.txt asset when none is there, line by line
 * into root on an io thread. wordFilter walks the input against root, analyze extends
 * multi-character matches and records in-word spaces, then toString and removeEnterAndSpace build
 * the output. checkUpdate reports the current version to the server and either reloads, downloads
 * a full list, or downloads a patch that fileDownLoadNew applies before reinit rebuilds the trie.
 */
package com.dralatro.live.education.util

import android.content.Context
import android.os.Environment
import com.dralatro.live.education.AppConf
import com.dralatro.live.education.EducationApplication
import com.dralatro.live.education.apis.WordFilterApis
import com.dralatro.live.education.download.DownloadUtil
import io.reactivex.Observable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import java.io.BufferedInputStream
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.InputStreamReader
import java.security.MessageDigest
import kotlin.io.forEachLine
import kotlin.io.use
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import ren.yale.android.intremetalupdate.EasyIncrementalUpdate
import timber.log.Timber

object WordFilter {
    val tag = "WordFilter"
    /**
     * Trie root: its own character is never matched, only its children are. reinit replaces it
     * with a fresh empty node before reloading.
     */
    var root = Segmenter('0', ArrayList(), false)
    /**
     * Positions of spaces found inside a matched word. analyze fills it and toString drops those
     * characters from the output, removing each entry as it is used. Cleared at the start of every
     * wordFilter call.
     */
    val ignore = ArrayList<Int>()

    /**
     * Adds one word, creating a child for each character that subSegmenter does not find and
     * flagging the last node as a word end. Inserting "ab" and then "abc" shares the a and b
     * nodes, and both b and c become word ends. An empty line creates no node and marks root
     * itself.
     */
    @Synchronized
    private fun insert(word: String) {
        var pSegmenter = root
        for (w in word) {
            if (pSegmenter.subSegmenter(w) == null) {
                pSegmenter.children.add(Segmenter(w))
            }
            pSegmenter = pSegmenter.subSegmenter(w)!!
        }
        pSegmenter.end_of_word = true
    }

    /**
     * Loads only while the trie has no children, so calls after a load has started adding words do
     * nothing. The work runs on an io thread and errors are only logged. Because insert and
     * wordFilter share the object lock, filtering during the load sees whatever part of the trie
     * is built so far.
     */
    fun init() {
        if (root.children.isEmpty()) {

            Observable.create<Unit> {
                // Prefers the downloaded list and otherwise falls back to the asset shipped with
                // the app.
                if (File(getBanFile()).exists()) {
                    val streamReader = InputStreamReader(FileInputStream(getBanFile()))
                    streamReader.use { inReader ->
                        BufferedReader(inReader).use { reader ->
                            reader.forEachLine { line ->
                                insert(line)
                            }
                        }
                    }
                } else {
                    val streamReader = InputStreamReader(EducationApplication.INSTANCE.assets.open("word.txt"))
                    streamReader.use { inReader ->
                        BufferedReader(inReader).use { reader ->
                            reader.forEachLine { line ->
                                insert(line)
                            }
                        }
                    }
                }

            }.observeOn(Schedulers.io())
                    .subscribeOn(Schedulers.io())
                    .subscribeBy(onError = { Timber.e(it) })
        }
    }

    fun reinit() {
        // Swaps in an empty trie under the object lock, so the check below passes and the list is
        // read again even when one was already loaded.
        synchronized(this) { root = Segmenter('0', ArrayList(), false) }
        if (root.children.isEmpty()) {

            Observable.create<Unit> {
                if (File(getBanFile()).exists()) {
                    val streamReader = InputStreamReader(FileInputStream(getBanFile()))
                    streamReader.use { inReader ->
                        BufferedReader(inReader).use { reader ->
                            reader.forEachLine { line ->
                                insert(line)
                            }
                        }
                    }
                } else {
                    val streamReader = InputStreamReader(EducationApplication.INSTANCE.assets.open("word.txt"))
                    streamReader.use { inReader ->
                        BufferedReader(inReader).use { reader ->
                            reader.forEachLine { line ->
                                insert(line)
                            }
                        }
                    }
                }

            }.observeOn(Schedulers.io())
                    .subscribeOn(Schedulers.io())
                    .subscribeBy(onError = { Timber.e(it) })
        }
    }

    /**
     * Runs under the same lock as insert. With the word "ab", the input "a b c" goes like this:
     * 'a' starts a path and analyze steps over the space to match 'b' with end 3. Both letters are
     * masked, position 1 goes into ignore, and the scan resumes at 3. The output is "** c".
     */
    @Synchronized
    fun wordFilter(str: String): String {
        ignore.clear()
        val cs = str.toCharArray()
        var i = 0
        while (i < cs.size) {
            if (cs[i] == ' ') {
                i++
                continue
            }
            val segmenter = root.subSegmenter(cs[i])
            var index = i
            if (segmenter != null) {
                // A one-character word or a leaf is masked at once. A plain prefix stays unmasked
                // unless analyze completes the word, because analyze then masks the caller's
                // character through index - 1.
                if (segmenter.end_of_word)
                    cs[i] = '*'
                else if (segmenter.children.isEmpty())
                    cs[i] = '*'
                val tag = analyze(segmenter, i + 1, cs)

                if (tag != null && tag.hit) {
                    index = tag.end
                }
            }

            // On a hit the scan jumps past the match, whose end is always beyond i. Otherwise
            // index still equals i and the scan moves one step.
            if (i != index) i = index else i++
        }
        return removeEnterAndSpace(toString(cs, ignore))
    }

    // Follows the trie below segmenter from index on, skipping spaces; masks matched chars
    // and records the skipped positions in ignore.
    private fun analyze(segmenter: Segmenter, index: Int, ca: CharArray): Tag? {
        var tag: Tag? = null
        var i = index
        // Spaces between letters are stepped over, so "a b" can still match "ab". If only spaces
        // remain, there is no hit.
        while (i < ca.size && ca[i] == ' ') {
            i++
            if (i >= ca.size)
                return tag
        }
        if (i >= ca.size || segmenter.children.isEmpty()) return tag
        var sub = segmenter.subSegmenter(ca[i])
        if (sub != null) {
            // Reaching a word end or a leaf is a hit that ends after position i. The character is
            // masked, the spaces index..i-1 are marked for removal, and the previous character,
            // the caller's node, is masked too.
            if (sub.end_of_word) {
                tag = Tag(true, i + 1)
                ca[i] = '*'
                if (i > index)
                    ignore.addAll(index..i - 1)
                ca[index - 1] = '*'
            } else if (sub.children.isEmpty()) {
                tag = Tag(true, i + 1)
                ca[i] = '*'
                if (i > index)
                    ignore.addAll(index..i - 1)
                ca[index - 1] = '*'
            }
            // The search goes deeper even after a hit, so the longest word wins. A deeper hit also
            // masks this level's character and replaces the tag. With "ab" and "abc" in the list,
            // "abc" yields end 3 rather than 2.
            val tempTag = analyze(sub, i + 1, ca)
            if (tempTag != null && tempTag.hit) {
                ignore.addAll(index..i - 1)
                ca[index - 1] = '*'
                tag = tempTag
            }
        }
        return tag
    }

    /**
     * Copies the characters but skips every position listed in pos. Each skipped position is
     * removed from the list by removeWhen.
     */
    private fun toString(chars: CharArray, pos: ArrayList<Int>): String {
        val builder = StringBuilder()
        for (index in chars.indices) {
            if (!pos.isEmpty()) {
                if (removeWhen(pos, index))
                    continue
            }
            builder.append(chars[index])
        }
        return builder.toString()
    }

    /**
     * Deletes the first entry equal to index and returns true. It returns right after the removal,
     * so the loop never goes on over the changed list.
     */
    private fun removeWhen(list: ArrayList<Int>, index: Int): Boolean {
        list.forEach {
            if (index == it) {
                list.remove(it)
                return true
            }
        }
        return false
    }

    /**
     * Turns newlines into spaces and collapses each run of spaces into one, keeping a leading
     * space. For example, "a\n\n b" becomes "a b". Tabs are left as they are.
     */
    private fun removeEnterAndSpace(s: String): String {
        val cs = s.toCharArray()
        val builder = StringBuilder()
        var preChar: Char? = null
        cs.forEach {
            var aimC = it
            if (aimC == '\n')
                aimC = ' '
            if (preChar == null || preChar != ' ') {
                builder.append(aimC)
                preChar = aimC
            } else {
                if (aimC != ' ') {
                    builder.append(aimC)
                    preChar = aimC
                }
            }
        }
        return builder.toString()
    }

    /**
     * Downloads to path + fileName on a background thread, then continues on the UI thread. A full
     * list triggers reinit. A patch is passed to EasyIncrementalUpdate.patch together with the
     * current ban file and a target name derived from the patch name, and reinit runs only when
     * patch reports success. Progress and failures are ignored.
     */
    fun fileDownLoadNew(url: String, path: String, fileName: String, isPatch: Boolean) {
        doAsync {
            DownloadUtil.get().download(url, path, fileName, object : DownloadUtil.OnDownloadListener {
                override fun onDownloadSuccess(file: File?) {
                    uiThread {
                        val saveName = fileName
                        val savePathNew = "$path$saveName"
                        MD5Hex(savePathNew)
                        if (!isPatch) {
                            reinit()
                        } else {
                            val newFilePath = getBanFile()
                            // The target is the ban directory plus a name built from the text
                            // after the last underscore, so ".../x_12.patch" gives banned_v12.txt.
                            val patchRes = getBanPath() + getNewBanFileNameFromPatch("$path$saveName")
                            val path = "$path$saveName"
                            val s = EasyIncrementalUpdate.patch(newFilePath, patchRes, path)
                            if (s) {
                                reinit()
                            }
                        }
                    }
                }

                override fun onDownloading(progress: Int) {
                }

                override fun onDownloadFailed(e: Exception?) {
                }
            })
        }
    }

    /**
     * Streams the file through MD5 in 8 KB blocks and returns the 32-character lowercase hex
     * digest, or "md5bad" when opening or reading throws.
     */
    fun MD5Hex(filename: String?): String? {
        val buf = ByteArray(8192)
        return try {
            val file: FileInputStream = FileInputStream(filename)
            val buffer: BufferedInputStream = BufferedInputStream(file)
            val md5: MessageDigest = MessageDigest.getInstance("MD5")
            var len: Int
            while (buffer.read(buf).also { len = it } != -1) {
                md5.update(buf, 0, len)
            }
            buffer.close()
            val bytes: ByteArray = md5.digest()
            val sb = StringBuffer()
            for (b in bytes) {
                // OR-ing with 0x100 forces three hex digits, so substring(1, 3) keeps both low
                // digits, leading zero included. The byte 0x0A gives "10a" and then "0a".
                val t: String = Integer.toHexString(b.toInt() and 0xFF or 0x100)
                sb.append(t.substring(1, 3))
            }
            sb.toString()
        } catch (e: Exception) {
            e.printStackTrace()
            "md5bad"
        }
    }

    /**
     * Same digest as the String overload, but takes a File.
     */
    fun MD5Hex(file: File?): String? {
        val buf = ByteArray(8192)
        return try {
            val file: FileInputStream = FileInputStream(file)
            val buffer: BufferedInputStream = BufferedInputStream(file)
            val md5: MessageDigest = MessageDigest.getInstance("MD5")
            var len: Int
            while (buffer.read(buf).also { len = it } != -1) {
                md5.update(buf, 0, len)
            }
            buffer.close()
            val bytes: ByteArray = md5.digest()
            val sb = StringBuffer()
            for (b in bytes) {
                val t: String = Integer.toHexString(b.toInt() and 0xFF or 0x100)
                sb.append(t.substring(1, 3))
            }
            sb.toString()
        } catch (e: Exception) {
            e.printStackTrace()
            "md5bad"
        }
    }

    /**
     * Returns the text after the last slash, or the whole string when it has none. For example,
     * "h/x/banned_v3.txt" gives "banned_v3.txt".
     */
    fun getFileNameFromUrl(url: String): String {
        var fileNameIndex = url.lastIndexOf("/")
        fileNameIndex = if (fileNameIndex < 0) 0 else fileNameIndex + 1
        return url.substring(fileNameIndex)
    }

    /**
     * Ban list directory on external storage. It ends with a separator so that file names can be
     * appended directly.
     */
    private fun getBanPath(): String {
        val externalStorageDirectory = Environment.getExternalStorageDirectory()
        val dir = externalStorageDirectory.absolutePath + File.separator +
                ".Education" + File.separator + AppConf.banDir + File
                .separator + "banFile" + File.separator
        return dir
    }


    /**
     * Patch directory on external storage, also ending with a separator.
     */
    private fun getPatchPath(): String {
        val externalStorageDirectory = Environment.getExternalStorageDirectory()
        val dir = externalStorageDirectory.absolutePath + File.separator +
                ".Education" + File.separator + AppConf.patchDir + File.separator
        return dir
    }

    /**
     * Looks only at files directly inside the ban directory. Among the .txt files whose path
     * contains "banned", it picks the one with the highest numeric version. It returns "" when
     * there are none.
     */
    fun getBanFile(): String {
        val paths = ArrayList<String>()
        File(getBanPath()).walk().maxDepth(1)
                .filter { it.isFile }
                .filter { listOf("txt").contains(it.extension) }
                .filter { it.absolutePath.contains("banned") }
                .forEach {
                    paths.add(it.absolutePath)
                }
        var newestPos = 0

        paths.forEachIndexed { index, s ->
            try {
                // Versions are compared as integers, so v12 beats v3 even though "3" sorts after
                // "12" as text. A version that does not parse is skipped by the catch, and the
                // first file listed wins when no comparison succeeds.
                if (Integer.parseInt(getFileVersion(s)) > Integer.parseInt(getFileVersion(paths.get(newestPos)))) {
                    newestPos = index
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        if (paths.size > 0) return paths.get(newestPos) else return ""
    }

    /**
     * Takes the text between the last 'v' and the last '.', so ".../banned_v12.txt" gives "12".
     * Without a dot, the result is empty.
     */
    fun getFileVersion(url: String): String {
        var number = url
        var versionIndex = number.lastIndexOf('v')
        if (versionIndex > 0) {
            number = number.substring(versionIndex + 1)
        }
        var typeIndex = number.lastIndexOf(".")
        typeIndex = if (typeIndex < 0) 0 else typeIndex
        number = number.substring(0, typeIndex)

        return number
    }

    /**
     * Gives "-1" when no ban file is on disk. checkUpdate sends this value to the server.
     */
    fun getCurVersion(): String {
        val mCurrFile = getBanFile()
        val curRes =
                if ("" == mCurrFile)
                    "-1"
                else
                    getFileVersion(mCurrFile)
        return curRes
    }

    fun checkUpdate(context: Context) {
        val curRes = getCurVersion()
        val observable = WordFilterApis.server
                .getFilterUpdatePackage(curRes)
                .compose(applySchedulers())

        observable.subscribeBy(
                onError = {
                    Timber.e(it)
                },
                onNext = { res ->
                    Timber.d("WordFilterApis" + res)
                    if (res?.fileLink != null && curRes == getFileVersion(res.fileLink!!)) {
                        init()
                    } else if (res?.patchIsExist == false && res?.fileLink != null) {
                        val savePathName = getBanPath() + getFileNameFromUrl(res.fileLink!!)
                        val url = res.fileLink!!
                        val path = getBanPath()
                        val fileName = getFileNameFromUrl(res.fileLink!!)
                        fileDownLoadNew(url,
                                path,
                                fileName,
                                false)
                    } else if (res?.patchIsExist == true) {
                        val savePathName = getPatchPath() + getFileNameFromUrl(res.fileLink!!)
                        val url = res.fileLink!!
                        val path = getPatchPath()
                        val fileName = getFileNameFromUrl(res.fileLink!!)
                        fileDownLoadNew(url,
                                path,
                                fileName,
                                true)
                    } else {
                        // With no usable link, the list already on disk is loaded.
                        init()
                    }
                }
        )
    }

    /**
     * Builds "banned_v<n>.txt" from the text between the last underscore and the last dot. It
     * returns "" when that text is empty.
     */
    fun getNewBanFileNameFromPatch(url: String): String {
        var number = url
        var endIndex = number.lastIndexOf('_')
        if (endIndex > 0) {
            number = number.substring(endIndex + 1)
        }
        var startIndex = number.lastIndexOf(".")
        startIndex = if (startIndex < 0) 0 else startIndex
        number = number.substring(0, startIndex)
        number =
                if (number.length > 0)
                    "banned_v" + number + ".txt"
                else
                    ""
        return number
    }

    /**
     * Result of analyze: whether a word end or a leaf was reached, and the index just past the
     * last matched character.
     */
    data class Tag(var hit: Boolean, var end: Int)
}
