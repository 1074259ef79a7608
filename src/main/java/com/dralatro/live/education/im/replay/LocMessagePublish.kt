/*
 * Replays recorded chat messages from a directory of time-named files, pushing each message into
 * an RxJava Observable once the playback clock passes its timestamp. The constructor sorts the
 * file names newest-first. startPublisher picks the file that covers the seek time and starts a
 * blocking loop. About once a second, that loop reads progress from the currentPosition callback,
 * emits the messages that are due and moves on to later files through LocMessageLoader. A Stopable
 * tag lets a new seek or stopPublisher end the previous loop, and currentPosition must be set
 * before startPublisher or nothing is emitted.
 */
package com.dralatro.live.education.im.replay

import com.dralatro.live.education.im.IMMessage
import com.dralatro.live.education.im.IMMessageFactory
import com.dralatro.live.education.im.IMMessageParser
import com.dralatro.live.education.util.getGson
import io.reactivex.Observable
import java.io.File
import org.json.JSONObject

class LocMessagePublish(private val fileName: String) {
    private var startPosition: Long = 0     //开始播放的位置
    private var playingMessageArray = ArrayList<String>()    //读取的Timestamp文件内容
    /**
     * File names of the directory parsed as Long and sorted descending, so index 0 holds the
     * largest name and playback advances by decreasing index.
     */
    private lateinit var timestampArray : Array<String>
    /**
     * Kept across publishers: when a new seek lands in the same file, the loaded
     * playingMessageArray is reused without reading it again; -1 means no file yet.
     */
    private var playingFileIndex = -1   //当前播放的Timestamp文件索引
    /**
     * Lazy so the loader is built only after init has filled and sorted timestampArray.
     */
    private val cacheMessageLoader by lazy { LocMessageLoader(fileName,timestampArray) }
    //用于区分是否是现在播放的Observer
    private val stopable = Stopable()

    var currentPosition : (() -> Long)? = null

    init {
        //需要根据命名排序
        val file = File(fileName)
        timestampArray = if (file.isDirectory){
            // A plain file or a null listing gives an empty array; firstFileIndex then returns -1,
            // which matches playingFileIndex, and the loop breaks at once on the empty message
            // list.
            file.list() ?: arrayOf()
        }else{
            arrayOf()
        }
        // Every name must parse as Long, or toLong throws here.
        if (timestampArray.size > 1){
            // 降序
            timestampArray.sortByDescending { it.toLong() }
        }
    }

    /**
     * 开始播放消息
     */
    fun startPublisher(startTime : Long) : Observable<IMMessage>{
        startPosition = startTime
        return if (currentPosition != null){
            // Advancing the tag makes isRunning false for any loop started earlier, so that loop
            // exits at its next round while the new one runs under the fresh tag.
            stopable.stop()
            newPublisher(stopable.curRunningTag())
        }else{
            Observable.create{

            }
        }
    }

    /**
     * 停止
     */
    fun stopPublisher(){
        stopable.stop()
        startPosition = 0
    }

    private fun newPublisher(runningTag : Int) : Observable<IMMessage>{
        return Observable.create { emitter->
            try {

                // 拖动到某个时间时，就解析回放到那个时间的聊天信息
                val firstFileIndex = firstFileIndex()
                if (firstFileIndex != playingFileIndex){
                    playingFileIndex = firstFileIndex
                    // Uses readAfterLoad when nextLoad(playingFileIndex + 1) is true, otherwise
                    // reads the file at playingFileIndex directly.
                    playingMessageArray = if (cacheMessageLoader.nextLoad(playingFileIndex + 1)){
                        cacheMessageLoader.readAfterLoad()
                    }else{
                        cacheMessageLoader.readFile(playingFileIndex)
                    }
                }

                // 为了使辅导老师发的聊天消息能出现在聊天中，将拖动到的时间点之前的老师的聊天消息也发出
                if (fileName.contains("assistant")) {
                    val currentTime = currentPosition?.invoke() ?: 0L
                    var tempIndex = 0
                    for (msgStr in playingMessageArray) {
                        val message = getGson().fromJson(msgStr, LocTIMMessage::class.java)
                        if (message.msgTimestamp < currentTime) {
                            val elements = message.elements
                            elements?.forEach {
                                val msgContent = it.msgContent
                                if (msgContent is CustomContent){
                                    val data = JSONObject(msgContent.data)
                                    val isTeacher = data.optInt(IMMessageParser.DEFINED_IS_TEACHER)
                                    // Messages flagged as teacher with a timestamp before the
                                    // current position are emitted at once, without the paced
                                    // delay; the last entry of the list is never sent here.
                                    if (isTeacher == 1 && tempIndex != playingMessageArray.size - 1) {
                                        emitter.onNext(IMMessageFactory.createMessage(message))
                                    }
                                }

                            }
                        }
                        tempIndex ++
                    }
                }

                // 找到第一条时间>=startPosition的消息的位置，从这里开始播放
                var msgIndex = playingMessageArray.indexOfFirst { getTimestamp(it) >= startPosition }
                //直接无限循环，退出停止循环当stop了
                while (stopable.isRunning(runningTag)){
                    // Start of this round; both the 50 ms emit check and the final sleep measure
                    // against it, so each round lasts about 1000 ms.
                    val curTimeMills = System.currentTimeMillis()
                    //判断此次是停止还是去下一个Timestamp文件读取
                    if (playingFileIndex > 0){
                        //需要切换文件
                        if (msgIndex >= playingMessageArray.size || msgIndex < 0) {
                            //读取下一个文件
                            playingMessageArray = if (cacheMessageLoader.nextLoad(playingFileIndex)) {
                                cacheMessageLoader.readAfterLoad()
                            } else{
                                cacheMessageLoader.readFile(playingFileIndex - 1)
                            }
                            // After switching, playingFileIndex points at the file just read and
                            // playback restarts at its first message; this also covers msgIndex
                            // -1, when no message reached startPosition.
                            --playingFileIndex
                            msgIndex = 0
                        }
                        //在快要数量达到时，就去提前加载下一个数据文件
                        if (msgIndex > playingMessageArray.size * 8 / 10){
                            // Prefetch at 80%: with 100 messages, msgIndex 81 onward calls
                            // loadFile for the next file unless nextLoad(playingFileIndex) is
                            // already true.
                            if (!cacheMessageLoader.nextLoad(playingFileIndex)) {
                                //加载下一个文件
                                cacheMessageLoader.loadFile(playingFileIndex - 1)
                            }
                        }

                    } else{
                        // Index 0 is the last file, so running off its list ends playback.
                        if (msgIndex < 0 || msgIndex >= playingMessageArray.size) {
                            //所有文件读取完毕
                            break
                        }
                    }

                    val progress = currentPosition?.invoke() ?: 0L
                    // 每秒一轮，发送时间戳早于当前进度的消息
                    var msgInfo = getGson().fromJson(playingMessageArray[msgIndex], LocTIMMessage::class.java)
                    // Stops past the last entry, so msgIndex rests there and the file switch happens
                    // next round.
                    while (msgInfo.msgTimestamp < progress && msgIndex < playingMessageArray.size){
                        //此刻的进度大于此消息的时戳，进行发送
                        //根据当前progress计算前进的消息数量,使得有1000毫秒去发送他们
                        if (1000 - (System.currentTimeMillis() - curTimeMills) > 50){
                            // Each due message gets a 50 ms slot; once 50 ms or less of the round
                            // remain, msgIndex still advances past due messages without emitting
                            // them.
                            emitter.onNext(IMMessageFactory.createMessage(msgInfo))
                            try {
                                Thread.sleep(50)
                            } catch (e: InterruptedException) {
                                // An interrupt ends the stream; the finally block still calls
                                // onComplete.
                                return@create
                            }
                        }
                        msgIndex++
                        if (msgIndex < playingMessageArray.size) {
                            msgInfo = getGson().fromJson(playingMessageArray[msgIndex], LocTIMMessage::class.java)
                        }
                    }
                    val waitTime = 1000 - (System.currentTimeMillis() - curTimeMills)
                    if (waitTime > 0){
                        try {
                            Thread.sleep(waitTime)
                        } catch (e: InterruptedException) {
                            break
                        }
                    }
                }
            } catch (e: Exception) {
                emitter.onError(e)
            } finally {
                emitter.onComplete()
            }
        }
    }

    private fun firstFileIndex() : Int{
        // Example: names sorted as 300, 200, 100 with startPosition 250 give index 1;
        // startPosition 50 matches none and falls back to lastIndex 2, the smallest name.
        val index = timestampArray.indexOfFirst { it.toLong() < startPosition }
        return if (index < 0){
            //没找到
            timestampArray.lastIndex
        }else{
            index
        }
    }

    private fun getTimestamp(msg: String) : Long{
        var msgTime = 0L
        try {
            // 秒级时间戳是 10位
            val start = msg.indexOf("MsgTimestamp") + "MsgTimestamp".length + 2
            val end = start + 10
            val timestampStr = msg.substring(start,end)
            msgTime = timestampStr.toLong()
        } catch (e: Exception) {
        }
        return msgTime
    }
    
}
