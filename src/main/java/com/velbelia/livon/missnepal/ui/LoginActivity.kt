/*
 * Login screen that signs a user in through Facebook or Google and registers them with the
 * backend. Button listeners start either flow, and both end in registerUser, which posts the
 * profile along with device details and the FCM token. apiCallback then stores the returned user
 * in preferences before opening the next screen. Activity results carrying RC_SIGN_IN are handled
 * as Google; all others are routed to the Facebook callbackManager.
 */
package com.velbelia.livon.missnepal.ui

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.facebook.CallbackManager
import com.facebook.FacebookSdk
import com.facebook.login.LoginManager
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import com.velbelia.livon.missnepal.R
import com.velbelia.livon.missnepal.network.PostRequestTask
import com.velbelia.livon.missnepal.network.ResponseListener
import com.velbelia.livon.missnepal.util.DialogUtils
import com.velbelia.livon.missnepal.util.UserPrefs
import com.velbelia.livon.missnepal.util.createSwipeRefreshLayout
import com.velbelia.livon.missnepal.util.getJsonMessage
import com.velbelia.livon.missnepal.util.logMessage
import com.velbelia.livon.missnepal.util.openActivity
import org.json.JSONException
import org.json.JSONObject

class LoginActivity : AppCompatActivity() {

    /**
     * Read from the POLL intent extra, defaulting to false. After a successful login, true opens
     * LivonXViberActivity with LOGIN_FLAG and false opens the dashboard.
     */
    private var isPoll: Boolean = false
    /**
     * Stays empty until the Firebase token task succeeds, so a registration posted before that, or
     * after a failed task, sends an empty fcm_id.
     */
    private var fcmId: String = ""
    /**
     * Request code that marks the Google sign-in result in onActivityResult.
     */
    private val RC_SIGN_IN = 101
    /**
     * Created in onCreate and shared by startFacebookLogin and onActivityResult, which forwards
     * non-Google results to it.
     */
    lateinit var callbackManager: CallbackManager
    lateinit var fbImage: String
    lateinit var googleSignInClient: GoogleSignInClient
    /**
     * Non-cancelable; shown when a request starts and cancelled on success or error.
     */
    lateinit var progressDialog: ProgressDialog

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        FacebookSdk.sdkInitialize(this)

        callbackManager = CallbackManager.Factory.create()

        isPoll = intent?.extras?.getBoolean("POLL", false) ?: false

        progressDialog = ProgressDialog(this).apply {
            setCancelable(false)
        }

        findViewById<LinearLayout>(R.id.llFacebook).setOnClickListener(FacebookClickListener(this))

        findViewById<LinearLayout>(R.id.llGoogle).setOnClickListener(GoogleClickListener(this))

        val instanceId: FirebaseInstanceId = FirebaseInstanceId.getInstance()
        // The result arrives asynchronously, and only a successful task replaces fcmId.
        instanceId.instanceId.addOnCompleteListener(object : OnCompleteListener<InstanceIdResult> {
            override fun onComplete(task: Task<InstanceIdResult>) {
                if (task.isSuccessful) {
                    val result = task.result
                    fcmId = result?.token.toString()
                }
            }
        })

        // Skipping login opens the dashboard and finishes this screen, so pressing back does not
        // return here.
        findViewById<TextView>(R.id.tvLoginLater).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                this@LoginActivity.openActivity(DashBoardActivity::class.java)
                finish()
            }
        })

    }

    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == RC_SIGN_IN) {

            if (resultCode == RESULT_OK) {

                // getResult throws ApiException on failure. That exception, and a null email, name
                // or id hitting the !! operators, are all caught below and shown as a retry toast.
                val task = GoogleSignIn.getSignedInAccountFromIntent(data)
                try {
                    val account: GoogleSignInAccount? = task.getResult(ApiException::class.java)

                    val email = account?.email
                    val name = account?.displayName
                    val accId = account?.id
                    // A missing photo becomes an empty string, making it the only account field
                    // allowed to be absent.
                    val accImage = account?.photoUrl?.toString() ?: ""


                    registerUser(accId!!, name!!, email!!, accImage, "google")

                    logMessage(LoginActivity::class.java, email + "  ::::  " + accId)


                } catch (e: Exception) {
                    Toast.makeText(this, "Couldn't sign in ,please try again.", Toast.LENGTH_SHORT).show()
                }

            } else {
                logMessage(LoginActivity::class.java, resultCode.toString())
                Toast.makeText(this, "Login failed", Toast.LENGTH_LONG).show()
            }

        } else {
            // Every non-Google result goes to the Facebook SDK, which reports through the callback
            // registered in startFacebookLogin.
            callbackManager.onActivityResult(requestCode, resultCode, data)
        }

    }

    /**
     * Shared final step of both flows. It gathers the app version name, OS release, manufacturer
     * plus model and the Android ID, builds the JSON body, and posts it asynchronously, with
     * apiCallback receiving the outcome. For example, a Google login sends auth_type google with
     * the account id as auth_id.
     */
    private fun registerUser(accId: String, name: String, email: String, accImage: String, auth_type: String) {

        createSwipeRefreshLayout(this)

        val pInfo = getPackageManager().getPackageInfo(getPackageName(), 0)
        val versionName = pInfo.versionName
        val versionRelease = android.os.Build.VERSION.RELEASE
        val model = android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL
        val device_id = Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID)

        val job = JSONObject()
        job.put("fullname", name)
        job.put("email", email)
        job.put("device_id", device_id)
        job.put("fcm_id", fcmId)
        Log.e("fcmid", fcmId)
        job.put("auth_id", accId)
        job.put("auth_type", auth_type)
        job.put("profile_pic", accImage)
        PostRequestTask(apiCallback, "https://clients.example/app/api/visitor/register", null, versionName, versionRelease, model).execute(job.toString())
    }

    /**
     * One listener handles every registration. It relies on progressDialog, which onCreate sets
     * before any button can trigger a request.
     */
    private val apiCallback = object : ResponseListener {
        override fun onStarted(urlToConnect: String) {
            logMessage("Connecting to ::" + urlToConnect)
            progressDialog.setMessage("Logging in")
            progressDialog.show()
        }

        override fun onSuccess(response: String) {
            progressDialog.cancel()
            try {
                // Expects the user inside a data object; a missing key throws JSONException and
                // shows the generic retry dialog instead of navigating.
                val jsonObject = JSONObject(response).getJSONObject("data")
                UserPrefs(this@LoginActivity, "PREF_USER").apply {
                    // The numeric id is stored as a string, so 42 is saved as the text 42.
                    sharedPrefs.edit().putString(keyUserId, jsonObject.getInt("id").toString()).apply()
                    sharedPrefs.edit().putString(keyUsername, jsonObject.getString("fullname")).apply()
                    sharedPrefs.edit().putString(keyPhotoUrl, jsonObject.getString("profile_pic")).apply()
                    sharedPrefs.edit().putString(keyToken, jsonObject.getString("token")).apply()
                    sharedPrefs.edit().putString(keyEmail, jsonObject.getString("email")).apply()
                }

                if (isPoll) {
                    val intent = Intent(this@LoginActivity, LivonXViberActivity::class.java)
                    intent.putExtra("LOGIN_FLAG", true)
                    finish()
                    startActivity(intent)
                } else {
                    val intent = Intent(this@LoginActivity, DashBoardActivity::class.java)
                    finish()
                    startActivity(intent)
                }

            } catch (e: JSONException) {
                logMessage(e.toString())
                DialogUtils.showMessageDialog(this@LoginActivity, "Something went wrong.Please try again",
                        GenericErrorRunnable.EMPTY)
            }
        }

        override fun onError(error: String) {
            progressDialog.cancel()
            // Errors prefixed with Error: get the generic message; any other text is passed
            // through getJsonMessage for display.
            if (!error.startsWith("Error:"))
                DialogUtils.showMessageDialog(this@LoginActivity, getJsonMessage(error),
                        ErrorMessageRunnable.EMPTY)
            else
                DialogUtils.showMessageDialog(this@LoginActivity, "Something went wrong.Please try again",
                        GenericErrorRunnable.EMPTY)
        }
    }

    companion object {
        fun startFacebookLogin(loginActivity: LoginActivity) {
            // Clears the previous Facebook session, then registers the result callback on the
            // activity's callbackManager; this must run before logInWithReadPermissions.
            LoginManager.getInstance().logOut()

            LoginManager.getInstance().registerCallback(loginActivity.callbackManager, FacebookLoginCallback(loginActivity))
        }

        fun startGoogleSignIn(loginActivity: LoginActivity) {
            // Requests the email on top of the default profile, because registerUser needs it;
            // signOut clears the cached account before the sign-in screen opens.
            val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build()
            loginActivity.googleSignInClient = GoogleSignIn.getClient(loginActivity, gso)
            loginActivity.googleSignInClient.signOut()
            val signInIntent = loginActivity.googleSignInClient.signInIntent
            loginActivity.startActivityForResult(signInIntent, loginActivity.RC_SIGN_IN)

        }

        /*Login with facebook*/
        fun loginUser(activity: LoginActivity, userId: String, name: String, email: String, imageUrl: String, loginType: String) {
            // Forwards to the private registerUser so the Facebook classes can reach it.
            activity.registerUser(userId, name, email, imageUrl, loginType)
        }

        /**
         * Tags messages with LoginActivity's class for the Facebook callbacks.
         */
        fun logMessage(message: String) {
            logMessage(LoginActivity::class.java, message)
        }
    }

}
