package prawo.jazdy.testy.helpers

import java.util.concurrent.Executor
import java.util.concurrent.Executors

/**
 * One background thread for disk work, shared by the whole process.
 */
class AppExecutors private constructor(private val diskIO: Executor) {

    fun diskIO(): Executor = diskIO

    companion object {
        /**
         * One thread, so tasks run one at a time in the order they were given.
         */
        private val instance = AppExecutors(Executors.newSingleThreadExecutor())

        @JvmStatic
        fun getInstance(): AppExecutors = instance
    }
}
