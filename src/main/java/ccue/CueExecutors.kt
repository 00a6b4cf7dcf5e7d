package ccue

import java.util.concurrent.Executor
import java.util.concurrent.Executors

/**
 * The executors of the share jobs: one background executor for the uploads, made once per process.
 */
class CueExecutors private constructor() {
    private val background: Executor = Executors.newSingleThreadExecutor()

    fun backgroundExecutor(): Executor = background

    companion object {
        @Volatile
        private var instance: CueExecutors? = null

        @JvmStatic
        @Synchronized
        fun initialize() {
            if (instance == null) instance = CueExecutors()
        }

        @JvmStatic
        fun getInstance(): CueExecutors = instance ?: throw IllegalStateException("CueExecutors.initialize() first")
    }
}
