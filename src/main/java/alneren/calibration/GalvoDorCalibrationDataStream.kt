package alneren.calibration

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.galvodor.quicklink.QLCalibration
import com.galvodor.quicklink.QLCalibrationTarget
import com.galvodor.quicklink.QLCalibrationTargetStatus
import com.galvodor.quicklink.QLCalibrationType
import com.galvodor.quicklink.QLEyeType
import com.google.gson.Gson
import evlero.EvleRoManager
import io.flutter.plugin.common.EventChannel
import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.yield
import app.evlero.CalibrationResult
import tracking.CalibrationStatus

/**
 * Coroutines launched here run on the IO dispatcher, since the device calls block, and the
 * SupervisorJob keeps one failed child from cancelling the scope.
 */
class GalvoDorCalibrationDataStream : EventChannel.StreamHandler,CoroutineScope {
    @Volatile private var job: Job? = null // definition of variable called job (CoroutineJob)
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.IO + scope // get() indicates the getter for the property

    /**
     * SupervisorJob is the parent of every launched job, so cancelJob stops one loop and the scope
     * stays usable.
     */
    private val scope = SupervisorJob()
    private val eventSinks = HashMap<Any?,EventChannel.EventSink>()
    private val mainHandler= Handler(Looper.getMainLooper())
    private var calibration:QLCalibration = QLCalibration()
    private var targets : Array<QLCalibrationTarget> = arrayOf()
    private val firstTargets = ArrayList<QLCalibrationTarget>()
    private val middleTargets = ArrayList<QLCalibrationTarget>()
    private val lastTargets = ArrayList<QLCalibrationTarget>()

    private var pendingTargets = ArrayList<QLCalibrationTarget>()

    private val singleIds = IntArray(1) {0}
    private val firstFourIds = intArrayOf(1,2,3,4)
    private val lastFourIds = intArrayOf(5,6,7,8)
    private var selectedIds = intArrayOf()

    private var focusedIndex = -1
    private var targetCount = 9
    private var currentTarget :QLCalibrationTarget = QLCalibrationTarget()
    val completedTargets: MutableSet<Int> = mutableSetOf()
    private var completedCount = 0
    val scores = ArrayList<ArrayList<Float>>()
    private var bestIndex = 0
    lateinit var context: Context
    private var cancelled = false

    override fun onListen(listenerObject: Any?, eventSink: EventChannel.EventSink) {
        eventSinks.put(listenerObject,eventSink)
    }

    override fun onCancel(listenerObject: Any?) {
        Log.d("QL2 ","Calling OnCancel")
        eventSinks.remove(listenerObject)
    }

    fun startCalibration(applicationContext: Context,count : Int?){
        cancelJob()
        cancelled = false
        calibration = QLCalibration()
        context = applicationContext

        // count must not be null, and only 5 and 9 are handled: 5 uses targets 0 to 4 and 9 also
        // fills lastTargets from targets 5 to 8.
        targetCount = count!!
        //tracker: Eye Tracker
        val evleRo = EvleRoManager.device
        //Creation
        val type  = if(targetCount==5){
            QLCalibrationType(QLCalibrationType.T_U5)
        }else{
            QLCalibrationType(QLCalibrationType.T_U9)
        }
        //Start
        calibration.start(evleRo,type)
        targets = calibration.targets
        // These lists are cleared only by cancelCalibration, so starting twice without a cancel
        // appends the targets again.
        firstTargets.add(targets[0])

        middleTargets.add(targets[1])
        middleTargets.add(targets[2])
        middleTargets.add(targets[3])
        middleTargets.add(targets[4])

        if (targetCount==9){
            lastTargets.add(targets[5])
            lastTargets.add(targets[6])
            lastTargets.add(targets[7])
            lastTargets.add(targets[8])
        }


        // pendingTargets points at firstTargets itself, not a copy, so remove() in the calibration
        // loop also empties firstTargets.
        pendingTargets  = firstTargets
        focusedIndex = -1
        completedCount = 0
        completedTargets.clear()
        scores.clear()

    }

    fun startLegacyCalibration(applicationContext: Context,count : Int?){
        cancelJob()
        cancelled = false
        calibration = QLCalibration()
        context = applicationContext

        targetCount = count!!
        //tracker: Eye Tracker
        val evleRo = EvleRoManager.device
        //Creation
        val type  = if(targetCount==5){
            QLCalibrationType(QLCalibrationType.T_5)
        }else{
            QLCalibrationType(QLCalibrationType.T_9)
        }
        //Start
        calibration.start(evleRo,type)
        targets = calibration.targets

        completedCount = 0
        scores.clear()
    }

    fun startCalibratingEvleRoOld(){
        cancelJob()
        job = launch {
            repeatUntilCancelled(this) {
                // After publishResults cancels the job, the loop ends at the next yield or
                // isActive check.
                if (completedCount==targetCount){
                    publishResults()
                }
                // completedCount only grows when the target status is OK, so a failed target is
                // calibrated again on the next pass.
                if (EvleRoManager.isRunning && completedCount<targetCount){
                    reportStatus(completedCount,targets)
                    calibration.calibrate(targets[completedCount],3000,true)

                    //STATUS_RECEIVED Provide status for the just calibrated target
                    var status = reportStatus(completedCount,targets)

                    if (status.equals(QLCalibrationTargetStatus.OK)) {
                        calibration.getScoring(targets[completedCount], QLEyeType(QLEyeType.LEFT))
                        calibration.getScoring(targets[completedCount], QLEyeType(QLEyeType.RIGHT))
                        completedCount++
                    }
                }
            }
        }
    }


    fun startCalibratingEvleRo(){
        cancelJob()
        job = launch {
            repeatUntilCancelled(this) {
                if (completedTargets.size==targetCount){
                    publishResults()
                    //QINC_TARGET_FOCUS: Detects focus on calibration target when changing the state of the calibration target from idle to focused
                }else{
                    if (EvleRoManager.isRunning){
                        // completedTargets.size picks the phase: 0 done means target 0 alone, 1 done
                        // means ids 1 to 4, and 5 done means ids 5 to 8.
                        if (completedTargets.size==0){
                            selectedIds = singleIds
                            pendingTargets = firstTargets
                        }else if (completedTargets.size==1){
                            selectedIds = firstFourIds
                            pendingTargets = middleTargets
                        }else if (completedTargets.size==5){
                            selectedIds = lastFourIds
                            pendingTargets = lastTargets
                        }

                        //Returns -1 if it is not a focused target
                        focusedIndex = calibration.detectFocusedTarget(selectedIds, selectedIds.size, 100)
                        reportStatus(focusedIndex,pendingTargets.toTypedArray())

                        if (focusedIndex>=0){
                            //Note we are ignoring -1 here because it means that it can not be a focused target
                            calibration.calibrate(targets[focusedIndex],500,true)

                            //STATUS_RECEIVED Provide status for the just calibrated target
                            var status = reportStatus(focusedIndex,pendingTargets.toTypedArray())
                            println("STATUS_RECEIVED $focusedIndex $status")
                            if (status.equals(QLCalibrationTargetStatus.OK)) {
                                // completedTargets is a set, so detecting the same target twice
                                // cannot raise the count past targetCount.
                                completedTargets.add(focusedIndex)
                                pendingTargets.remove(targets[focusedIndex])

                                // Removing the done id makes the next detect call watch only the
                                // targets still pending in this phase.
                                selectedIds = selectedIds.filter { it!=focusedIndex }.toIntArray()
                            }
                        }
                    }
                }
            }
        }
    }

    fun reportStatus(focusedIndex:Int,targetsBeingCalibrated: Array<QLCalibrationTarget>): QLCalibrationTargetStatus {
        //STATUS_RECEIVED Provide status for the just calibrated target
        var status : QLCalibrationTargetStatus  = QLCalibrationTargetStatus(QLCalibrationTargetStatus.NO_DATA)
        if (focusedIndex>-1){
            val targetStatus = calibration.getTargetStatus(targets[focusedIndex])
            println("Target Status for $focusedIndex $targetStatus")
            if (targetStatus != null){
                status = targetStatus
            }
        }
        val jsonString = Gson().toJson(
                CalibrationResult(CalibrationStatus.CALIBRATING,targetsBeingCalibrated,status.equals(QLCalibrationTargetStatus.OK),focusedIndex,focusedIndex,targetsBeingCalibrated))

        // The sinks and cancelled are read on the main thread, where onListen, onCancel and
        // cancelCalibration change them: no CALIBRATING events go out once cancelCalibration has
        // run, so a late loop pass cannot follow the CANCELLED event.
        mainHandler.post {
            if (!cancelled){
                eventSinks.values.forEach { sink -> sink.success(jsonString) }
            }
        }
        return status
    }

    fun publishResults(){
        var leftScores =  ArrayList<Float>()
        var rightScores = ArrayList<Float>()
        // Every target from 0 to targetCount-1 is read, so targets must still hold at least
        // targetCount entries here.
        for (ind in 0..(targetCount-1)){
            leftScores.add(calibration.getScoring( targets[ind] , QLEyeType(QLEyeType.LEFT)).score)
            rightScores.add(calibration.getScoring( targets[ind] , QLEyeType(QLEyeType.RIGHT)).score)
        }

        // scores[0] holds the left eye and scores[1] the right, one entry per target index.
        scores.clear()
        scores.add(leftScores)
        scores.add(rightScores)

        println("SCORES: $scores")
        // The job is cancelled before the results are sent, so the loop stops after one publish.
        cancelJob()
        applyCalibration()

        //GET_RESULTS Publish the pool of uncalibrated targets
        val jsonString = Gson().toJson(
                CalibrationResult(CalibrationStatus.GET_RESULTS,emptyArray(),false,focusedIndex,completedCount,targets))

        mainHandler.post {
            if (!cancelled){
                eventSinks.values.forEach { sink -> sink.success(jsonString) }
            }
        }
    }

    fun saveToFile(){
        // MODE_PRIVATE overwrites the file on each save.
        val calibrationFile = context.openFileOutput("QLCalibration_Avaz_User4.cal", Context.MODE_PRIVATE)

        // finish() runs before the calibration is applied and saved, so the stored file holds the
        // final result.
        calibration.finish();
        applyCalibration();
        calibration.save(calibrationFile.channel);

        calibrationFile.close()
    }


    fun saveCalibration(){
        println("saving calibration")
        saveToFile()
        cancelJob()
        val jsonString = Gson().toJson(
                CalibrationResult(CalibrationStatus.CALIBRATED,emptyArray(),false,focusedIndex,completedCount,targets))

        eventSinks.values.forEach { sink ->
            mainHandler.post { sink.success(jsonString) }
        }
    }


    fun findBestTarget() : QLCalibrationTarget{
        // The sum of both eye scores is used. With left 0.4 and right 0.5 a target scores 0.9. If
        // no sum is above 0, bestIndex keeps its last value.
        var maxScore = 0.0
        for (ind in 0..(targetCount-1)){
            // scores must have been filled by publishResults first, or this index is out of range.
            val score = scores[0][ind] + scores[1][ind]
            if (maxScore < score){
                maxScore = score.toDouble()
                bestIndex = ind
            }
        }

        return targets[bestIndex]
    }


    fun updateCalibration(){
        var targetToDetect = findBestTarget()

        cancelJob()
        job = launch {
            repeatUntilCancelled(this) {
                if (EvleRoManager.isRunning){
                    // Only the best scoring target is watched, so focusedIndex is either -1 or
                    // that target's index.
                    focusedIndex = calibration.detectFocusedTarget(intArrayOf(targetToDetect.id), 1, 100)

                    reportStatus(focusedIndex,arrayOf(targetToDetect))

                    if (focusedIndex>=0){
                        //Note we are ignoring -1 here because it means that it can not be a focused target
                        calibration.calibrate(targets[focusedIndex],1000,true)

                        //STATUS_RECEIVED Provide status for the just calibrated target
                        var status = reportStatus(focusedIndex,arrayOf(targetToDetect))
                        println("STATUS_RECEIVED $status")
                        if (status.equals(QLCalibrationTargetStatus.OK)) {
                            publishResults()
                            println("GET_CALIBRATION_RESULTS")
                        }
                    }
                }
            }
        }
    }

    fun updateCalibrationOld(){
        println("In update old calibration")
        var targetToDetect = findBestTarget()

        cancelJob()
        job = launch {
            repeatUntilCancelled(this) {
                if (EvleRoManager.isRunning){
                    reportStatus(targetToDetect.id,targets)
                    calibration.calibrate(targetToDetect,3000,true)

                    //STATUS_RECEIVED Provide status for the just calibrated target
                    var status = reportStatus(targetToDetect.id,targets)
                    if (status.equals(QLCalibrationTargetStatus.OK)) {
                        publishResults()
                    }
                }
            }
        }
    }

    fun applyCalibration(){
        //get device to apply the calibration to
        val evleRo = EvleRoManager.device

        evleRo?.applyCalibration(calibration)
    }

    fun cancelCalibration(){
        cancelled = true
        cancelJob()
        // completedCount is set to -1, so it never equals targetCount until a start method resets
        // it to 0.
        completedCount = -1
        selectedIds = intArrayOf()
        firstTargets.clear()
        middleTargets.clear()
        lastTargets.clear()
        pendingTargets.clear()
        // With targets empty, reportStatus and publishResults go out of range, so a loop pass still
        // running when the job is cancelled ends there.
        targets = emptyArray()
        val jsonString = Gson().toJson(
                CalibrationResult(CalibrationStatus.CANCELLED,emptyArray(),false,-1,-1,emptyArray()))

        eventSinks.values.forEach { sink ->
            mainHandler.post { sink.success(jsonString) }
        }
        println("Cancelling_calibration_job")
    }


    fun cancelJob() {
        // Every start path calls this first, so only one calibration loop runs at a time.
        job?.cancel() // cancel previous job if available
        job = null // reset variable to null
    }

    // Runs the block repeatedly while the scope is active; failures are logged and the loop goes on
    suspend fun repeatUntilCancelled(coroutineScope: CoroutineScope,block:suspend ()->Unit){
        while (true){
            // This check is the only way out of the loop, because every exception from the block
            // is caught below.
            if(!coroutineScope.isActive) {
                println("coroutine on ${Thread.currentThread().name} exiting")
                break;
            }

            try {
                block()
                // yield() is the suspension point where a cancelled job throws, so a block that
                // never suspends can still be stopped.
                yield()
            }catch (e: CancellationException) {
                println("coroutine on ${Thread.currentThread().name} cancelled")
            } catch (e: Exception) {
                println("${Thread.currentThread().name} failed with {$e}. Retrying...")
                e.printStackTrace()
            }
        }
    }
}
