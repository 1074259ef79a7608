/*
 * Reads the lines of a file, chosen by an index into filePathArray and resolved under fileName,
 * either directly or on a background thread. loadFile stores the requested index, and its thread
 * fills a cache while holding a lock that readAfterLoad also takes, so a read waits for a running
 * load.
 */
package com.dralatro.live.education.im.replay

import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStreamReader

class LocMessageLoader(
    private val fileName: String,
    private val filePathArray: Array<String>
) {

    @Volatile
    private var index: Int = 0

    /**
     * Set to 0 once a load is requested, 1 while its thread reads, and 2 when it ends.
     */
    @Volatile
    private var loadState: Int = 0

    private val lock = Any()

    private var cacheMessageArray: ArrayList<String> = ArrayList()

    @Synchronized
    fun loadFile(index: Int) {
        loadState = 0
        this.index = index
        val thread = Thread(Runnable {
            synchronized(lock) {
                loadState = 1
                val file = File(fileName, filePathArray[index])
                file.useLines { line ->
                    val result: ArrayList<String> = ArrayList()
                    for (n in line) {
                        result.add(n)
                        // a newer load was requested, drop this one without caching
                        if (this.index != index) {
                            return@useLines
                        }
                    }
                    // Reached only after a full read, so an abandoned read keeps the old cache.
                    cacheMessageArray = result
                }
                loadState = 2
            }
        })
        thread.start()
    }

    fun readAfterLoad(): ArrayList<String> {
        var result: ArrayList<String>
        synchronized(lock) {
            result = cacheMessageArray
        }
        return result
    }

    @Throws(IOException::class)
    fun readFile(index: Int): ArrayList<String> {
        val file = File(fileName, filePathArray[index])
        return file.useLines { line ->
            line.toCollection(ArrayList())
        }
    }

    fun nextLoad(index: Int): Boolean {
        // Example: after loadFile(3), nextLoad(4) is true once reading starts.
        return this.index == index - 1 && loadState > 0
    }
}
