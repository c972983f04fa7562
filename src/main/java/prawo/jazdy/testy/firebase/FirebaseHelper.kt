/*
 * Keeps the question sheet CSV in app storage, downloading it from Firebase Storage only when no
 * local copy exists, then parses it into the question base on a disk-IO thread. For each question
 * it fetches the media file: images go through Glide from their download URL, and a video's URI is
 * stored in ChoosedValues.uri and may be prepared in the shared ExoPlayer. Failed media lookups go
 * through tryAgain, which calls getImageOrVideo again while the shared triedTimes counter allows
 * it. Also holds alert dialogs that skip finishing activities, and network receiver registration.
 */
package prawo.jazdy.testy.firebase

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.Uri
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout

import androidx.core.content.res.ResourcesCompat
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.firebase.Firebase
import com.google.firebase.storage.StorageReference
import com.google.firebase.storage.storage

import java.io.File

import prawo.jazdy.testy.ChoosedValues
import prawo.jazdy.testy.R
import prawo.jazdy.testy.helpers.AppExecutors
import prawo.jazdy.testy.helpers.TouchImageView
import prawo.jazdy.testy.questionsforcategory.QuestionsHelper
import prawo.jazdy.testy.questionsforcategory.UIHelper
import prawo.jazdy.testy.receivers.NetworkReceiver

object FirebaseHelper {

    /**
     * Retry counter shared by every media request, since it lives on the object. It starts at 1,
     * tryAgain raises it after each retry, and it returns to 1 on success, on an empty media path
     * or after the final alert.
     */
    internal var triedTimes = 1

    //downloading the questions sheet (up to three attempts) and passing it to QuestionsHelper
    fun fetchSheetFromFirebase(activity: Activity, layout: RelativeLayout) {

        // A new spinner is made on every call; it is hidden either by getData or after the third
        // download failure.
        val pb = ProgressBar(activity, null, android.R.attr.progressBarStyleLarge)

        UIHelper(activity, layout, true).showProgressBar(pb, R.color.colorAccent3)

        val storageReference: StorageReference =
            Firebase.storage("gs://sample-bucket.example")
                .reference.child("arkusz")
        val fileReference = storageReference.child("questionsx138.csv")

        // The folder is created on first run so that getFile has a target path.
        val sheetDir = File(activity.filesDir, "driving_license")
        if (!sheetDir.exists()) {
            sheetDir.mkdirs()
        }

        val localFile = File(sheetDir, "questionsx138.csv")

        // An existing file is used as it is, with no comparison to the remote copy.
        if (localFile.isFile) {
            getData(localFile, pb, activity)
        } else {
            // Three download attempts in all: the first, plus one retry in each nested failure
            // listener. Only the third failure shows the alert.
            val downloadTask = fileReference.getFile(localFile)
            downloadTask.addOnSuccessListener {
                getData(localFile, pb, activity) }.addOnFailureListener {
                val downloadTask1 = fileReference.getFile(localFile)
                downloadTask1.addOnSuccessListener {
                    getData(localFile, pb, activity) }.addOnFailureListener { _ ->
                    val downloadTask2 = fileReference.getFile(localFile)
                    downloadTask2.addOnSuccessListener {
                        getData(localFile, pb, activity) }.addOnFailureListener {
                        showAlert(activity, activity.getString(R.string.base_update2))
                        pb.visibility = View.GONE
                    }
                }
            }
        }
    }

    //////////////////////////////////alerts on good file, no internet or no file in the storage////////////////////////////
    fun showAlert(activity : Activity, s: String) {
        // Returns early so that no dialog is shown for an activity that is closing.
        if (activity.isFinishing) {
            return
        }
        val builder = AlertDialog.Builder(activity, R.style.DialogStyle)
        builder.setMessage(s)
        builder.setPositiveButton(
            "OK"
        ) { _, _ ->
        }
        showBuilder(activity, builder)
    }

    fun showAlert(activity : Activity, s: String, func: () -> Unit) {
        if (activity.isFinishing) {
            return
        }
        val builder = AlertDialog.Builder(activity, R.style.DialogStyle)
        builder.setMessage(s)
        builder.setPositiveButton(
            "OK"
        ) { _, _ -> func() }
        showBuilder(activity, builder)
    }

    /**
     * Shows the dialog directly instead of through showBuilder, because the returned dialog is
     * needed to turn off cancel-on-outside-touch.
     */
    fun showAlert(activity : Activity, s: String, disableOutsideCancel : Boolean) {
        if (activity.isFinishing) {
            return
        }
        val builder = AlertDialog.Builder(activity, R.style.DialogStyle)
        builder.setMessage(s)
        builder.setPositiveButton(
            "OK"
        ) { _, _ -> }
        val alert = builder.show()
        if (disableOutsideCancel) alert.setCanceledOnTouchOutside(false)
    }

    /**
     * The media name is appended to the message, and Yes passes it to EmailHelper.sendEmail
     * together with the file_name string.
     */
    fun showAlert(activity: Activity, s: String, mediaName: String) {
        if (activity.isFinishing) {
            return
        }
        val builder = AlertDialog.Builder(activity, R.style.DialogStyle)
        builder.setMessage(s + "\n" + mediaName)
        builder.setPositiveButton(activity.getText(R.string.yes)) { _, _ ->
            EmailHelper.sendEmail(
                activity,
                activity.getString(R.string.file_name),
                mediaName
            )
        }
        builder.setNegativeButton(activity.getText(R.string.no)) { _, _ ->}
        showBuilder(activity, builder)
    }

    private fun showBuilder(activity : Activity, builder: AlertDialog.Builder){
        if (!activity.isFinishing && !activity.isDestroyed) {
            builder.show()
        }
    }

    /**
     * Parsing runs on the disk-IO executor with the application context, so the background work
     * holds no Activity. The spinner is hidden at once, before parsing finishes.
     */
    internal fun getData(localFile: File, pb : ProgressBar, activity: Activity) {
        ChoosedValues.localFile = localFile
        AppExecutors.getInstance().diskIO().execute {
            QuestionsHelper.populateBaseFromSheet(activity.applicationContext, localFile)
        }
        pb.visibility = View.GONE
    }

    ////////////////////download video/image and play if it is the video/////////////////////////////////////////////////////////////////////////////
    //video is kept in ChoosedValues.uri

    fun getImageOrVideo(row: Array<String>, photo : TouchImageView, video: PlayerView,
                        uiHelper: UIHelper, player : ExoPlayer, start : Button? = null, firstProgressBar : ProgressBar? = null,
                        progressBar : ProgressBar? = null, camera : ImageView? = null) : Boolean{

        // The return value is true for the no-internet, empty-path and image cases and false only
        // for the video branch.
        if (!ChoosedValues.internet) {
            showAlert(uiHelper.mActivity.get()!!, uiHelper.mActivity.get()!!.getString(R.string.internet_access_needed))
            return true
        }

        val pb = ProgressBar(uiHelper.mActivity.get()!!.applicationContext)
        // Cleared so that a video URI left from the previous question cannot be played.
        ChoosedValues.uri = null

        // Column 14 holds the media path, so the row needs at least 15 entries. An empty path
        // shows the no-photo drawable instead.
        val srcBase = row[14]
        var srcToScan = row[14]

        if(srcBase.equals("")){
            video.visibility = View.INVISIBLE
            Glide.with(uiHelper.mActivity.get()!!.applicationContext).load(
                ResourcesCompat.getDrawable(photo.context.resources, R.drawable.nophoto, null))
                .diskCacheStrategy(DiskCacheStrategy.NONE).into(photo)
            refreshView(photo)
            triedTimes = 1
            return true
        } else{
            // The spinner is shown only when there is media to fetch.
            uiHelper.showProgressBar(pb, android.R.color.darker_gray)
        }

        val storageReference: StorageReference =  Firebase.storage("gs://sample-bucket.example").reference.child("multimedia5")

        // Everything stays hidden until the download URL resolves; the matching success listener
        // makes the view visible again.
        video.player = player
        video.visibility = View.INVISIBLE
        photo.visibility = View.INVISIBLE
        camera?.visibility = View.INVISIBLE

        // The type is chosen from the last three characters, ignoring case. "a.JPG" takes the
        // image branch and "a.wmv" takes the video branch. A path shorter than three characters
        // makes substring throw.
        if (srcToScan.substring(srcToScan.length - 3).equals("jpg", ignoreCase = true  )) {

            val imageRef = storageReference.child(srcToScan)
            imageRef.downloadUrl.addOnSuccessListener { u: Uri ->
                Glide.with(uiHelper.mActivity.get()!!.applicationContext).load(u).diskCacheStrategy(DiskCacheStrategy.RESOURCE).thumbnail(0.2f).into(photo)
                refreshView(photo)
                triedTimes = 1
                pb.visibility = View.GONE
            }.addOnFailureListener {
                // srcToScan is passed on as the media name shown in the final alert.
                tryAgain(row, pb, photo, video, uiHelper, player, start, firstProgressBar, progressBar, srcToScan)
            }

        } else {
            // The video branch shows the start button and first spinner, hides the other spinner
            // and shows the camera icon.
            if (start != null) start.visibility = View.VISIBLE
            firstProgressBar?.visibility = View.VISIBLE
            progressBar?.visibility = View.GONE
            camera?.visibility = View.VISIBLE

            // Every "wmv" in the path is replaced, not only the extension, so "clip.wmv" becomes
            // "clip.mp4".
            srcToScan = srcToScan.replace("wmv", "mp4")
            val videoRef = storageReference.child(srcToScan)

            videoRef.downloadUrl.addOnSuccessListener { uri: Uri? ->
                ChoosedValues.uri = uri
                // Without a start button the video is prepared at once; with one, the URI is only
                // stored in ChoosedValues.uri.
                if (start == null) startVideo(video, player)
                triedTimes = 1
                pb.visibility = View.GONE
            }.addOnFailureListener {
                tryAgain(row, pb, photo, video, uiHelper, player, start, firstProgressBar, progressBar, srcToScan)
            }
            return false
        }
        return true
    }

    fun tryAgain(row: Array<String>, pb: ProgressBar, photo : TouchImageView, video: PlayerView,
                 uiHelper: UIHelper, player : ExoPlayer, start : Button? = null, firstProgressBar : ProgressBar? = null,
                 progressBar : ProgressBar? = null, mediaName: String) {

        pb.visibility = View.GONE
        // getImageOrVideo runs before the counter rises, but its callbacks are asynchronous, so
        // the increment lands first. Trace: fails at 1, 2 and 3 each retry, taking the counter to
        // 4, and the fourth failure gives the alert, so a file gets up to four lookups.
        if (FirebaseHelper.triedTimes <= 3) {
            FirebaseHelper.getImageOrVideo(row, photo, video, uiHelper, player, start, firstProgressBar, progressBar)
            FirebaseHelper.triedTimes++
        } else {
            val mes = uiHelper.mActivity.get()!!.getString(R.string.base_update)
            FirebaseHelper.showAlert(uiHelper.mActivity.get()!!, mes, mediaName)
            FirebaseHelper.triedTimes = 1
        }
    }


    fun startVideo(video: PlayerView, player : ExoPlayer) {
        try {
            // Any exception while preparing the player is caught and logged rather than passed up.
            val mediaItem: MediaItem = MediaItem.fromUri(ChoosedValues.uri)
            player.setMediaItem(mediaItem)
            player.prepare()
            refresh(video)
        }catch (e : Exception){
            Log.e(javaClass.name, e.message!!)
        }
    }

    private fun refresh(view: PlayerView) {
        view.visibility = View.VISIBLE
    }

    internal fun refreshView(view: TouchImageView) {
        // Resets the zoom, then toggles visibility so that the view is laid out and redrawn with
        // the new content.
        view.saveScale = 1.0f
        view.visibility = View.GONE
        view.visibility = View.VISIBLE
    }

    fun registerReceiver(receiver: NetworkReceiver, context: Context) {
        // The receiver is registered on the context passed in, so unregisterReceiver must get that
        // same context.
        val intentFilter = IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
        context.registerReceiver(receiver, intentFilter)
    }

    fun unregisterReceiver(receiver: NetworkReceiver, context: Context) {
        try{
            // Unregistering a receiver that is not registered throws IllegalArgumentException;
            // here it only prints a stack trace.
            context.unregisterReceiver(receiver)
        }catch (e : IllegalArgumentException){
            e.printStackTrace()
        }
    }


}
