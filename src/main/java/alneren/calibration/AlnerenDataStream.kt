/*
 * Streams eye-tracker frames to Flutter event-channel listeners. onListen and onCancel keep one
 * sink per listener argument in a map. startPollingEvleRo launches a loop on the IO dispatcher.
 * While the manager reports running, the loop fetches a frame, turns it into one JSON string and
 * posts that string to every registered sink on the main looper. Cancelling the returned Job is
 * what stops the loop.
 */
package alneren.calibration

import android.os.Handler
import android.os.Looper
import app.evlero.GalvoDorEvleRoData
import evlero.EvleRoManager
import io.flutter.plugin.common.EventChannel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.yield
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import tracking.EyeTrackerState
import java.util.HashMap
import java.util.concurrent.CancellationException

class AlnerenDataStream : EventChannel.StreamHandler, CoroutineScope {

    /**
     * Keyed by the listener argument, so a second onListen with an equal argument replaces the
     * earlier sink, and a null argument is a valid key.
     */
    private val listeners: HashMap<Any?, EventChannel.EventSink> = HashMap()
    /**
     * SupervisorJob keeps one failed child from cancelling the whole scope, and Dispatchers.IO
     * keeps the frame fetch off the main thread.
     */
    override val coroutineContext = SupervisorJob() + Dispatchers.IO
    private val mainHandler = Handler(Looper.getMainLooper())

    override fun onListen(listenerObject: Any?, eventSink: EventChannel.EventSink) {
        listeners[listenerObject] = eventSink
    }

    override fun onCancel(listenerObject: Any?) {
        listeners.remove(listenerObject)
    }

    // Runs the block repeatedly while the scope is active; failures are logged and retried
    suspend fun repeatUntilCancelled(scope: CoroutineScope, block: suspend () -> Unit) {
        while (scope.isActive) {
            try {
                block()
                // yield throws CancellationException once the job is cancelled; the catch below
                // swallows it, and the while check then ends the loop.
                yield()
            } catch (e: CancellationException) {
                println("coroutine on ${Thread.currentThread().name} cancelled")
            } catch (e: Exception) {
                println("${Thread.currentThread().name} failed with {$e}. Retrying...")
                e.printStackTrace()
            }
        }
        println("coroutine on ${Thread.currentThread().name} exiting")
    }

    fun startPollingEvleRo() : Job {
        return launch {
                repeatUntilCancelled(this) {
                    if(EvleRoManager.isRunning) {
                        val frame = EvleRoManager.device?.getFrame(200)
                        if (frame != null) {
                            val data = Gson().toJson(GalvoDorEvleRoData(
                                EyeTrackerState.ACTIVE,
                                frame.imageData.frameNumber,
                                frame.leftEye,
                                frame.rightEye,
                                frame.weightedGazePoint,
                                frame.focus,
                                frame.imageData.width,
                                frame.imageData.height,
                                frame.distance
                            ))

                            // each listener receives the frame on the main thread, where
                            // onListen and onCancel change the map
                            mainHandler.post {
                                // The map is read when the posted runnable runs, so a sink added
                                // or removed between posting and running is included or skipped
                                // accordingly.
                                for (listener in listeners.values) {
                                    listener.success(data)
                                }
                            }
                        }
                    }
                }
            }
    }
}
