/*
 * Startup gate. Each time it starts, the activity signs in to Firebase Auth anonymously and then
 * asks DataClient for a handshake, whether the sign-in worked or not. When the handshake event
 * arrives, a logged-in session goes on to request the user's security info; otherwise the user is
 * sent to LoginActivity. A successful security-info result routes the user with navigation(), and
 * a failed one goes to LoginActivity. Every route finishes this activity, so Back does not return
 * to the splash.
 */
package sa.gov.dalvorix.projectplus.UI.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import sa.gov.dalvorix.projectplus.Data.DataManager;
import sa.gov.dalvorix.projectplus.Data.Remote.DataClient;
import sa.gov.dalvorix.projectplus.Data.SessionManager;
import sa.gov.dalvorix.projectplus.Helper.DataToUITags;
import sa.gov.dalvorix.projectplus.Helper.LocaleHelper;
import sa.gov.dalvorix.projectplus.Helper.Messages.DataToUIMessageEvent;
import sa.gov.dalvorix.projectplus.Helper.ResponseStatus;
import sa.gov.dalvorix.projectplus.R;

public class SplashActivity extends AppCompatActivity {

    /**
     * Set in onCreate, before onStart uses it to sign in.
     */
    private FirebaseAuth mAuth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        mAuth = FirebaseAuth.getInstance();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DataToUIMessageEvent messageEvent) {
        // The handshake event is acted on whatever its response status, since only the stored
        // login flag decides the next step.
        if (messageEvent.getTag() == DataToUITags.HandShake) {
            if(SessionManager.getInstance(this).getIsLogin()){
                requestUserSecInfo();
            }else{
                Intent intent = new Intent(this,LoginActivity.class);
                startActivity(intent);
                finish();
            }
        }else if(messageEvent.getTag() == DataToUITags.UserSecInfo){
            // Any status other than Success sends the user to log in again.
            if(messageEvent.getResponseStatus() == ResponseStatus.Success){
                navigation();
            }else{
                Intent intent = new Intent(this,LoginActivity.class);
                startActivity(intent);
                finish();
            }
        }
    }

    /**
     * Handshake or security-info results posted while the activity is stopped are not delivered,
     * so each start runs the sign-in and the handshake.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Registration comes before the sign-in starts, so a handshake result posted while the
        // activity is started can reach onMessageEvent.
        EventBus.getDefault().register(this);
        // The handshake runs whether sign-in succeeds or fails, and a failure only logs and
        // toasts. Because the listener is bound to this activity, it is removed if the activity
        // stops first; the next start signs in again.
        mAuth.signInAnonymously()
                .addOnCompleteListener(SplashActivity.this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            Log.d("Auth", "signInAnonymously:success");
                            mAuth.getCurrentUser();
                            DataClient.getInstance(SplashActivity.this).handShake();
                        } else {
                            // If sign in fails, display a message to the user.
                            Log.w("Auth", "signInAnonymously:failure", task.getException());
                            Toast.makeText(SplashActivity.this, "Authentication failed.",
                                    Toast.LENGTH_SHORT).show();
                            // A failed sign-in still goes on to the handshake, so startup is not
                            // blocked by Firebase Auth.
                            DataClient.getInstance(SplashActivity.this).handShake();

                        }
                    }
                });
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    private void requestUserSecInfo() {
        DataClient.getInstance(this).requestUserSecInfo();
    }

    /**
     * External users go to ExternalDashboardActivitty, others to SectorActivity when sectors exist,
     * else to PortfoilosActivity.
     */
    private void navigation() {
        // External users are checked first, so they skip the sector check entirely.
        if (SessionManager.getInstance(this).getUser().isExternalUser()) {
            Intent intent = new Intent(this, ExternalDashboardActivitty.class);
            startActivity(intent);
            finish();
        } else if (DataManager.getInstance().hasSectors()) {
            Intent intent = new Intent(this, SectorActivity.class);
            startActivity(intent);
            finish();
        } else {
            Intent intent = new Intent(this, PortfoilosActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }
}
