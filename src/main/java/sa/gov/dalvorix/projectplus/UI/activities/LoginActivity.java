/*
 * Signs a user in and sends them to their first screen. login() checks both fields, sends a
 * username/password JSON through DataClient and shows a progress dialog. A successful Login reply
 * triggers a UserSecInfo request, and that reply's success leads to navigation(), which registers
 * the Firebase token and opens the external dashboard, the sectors or the portfolio list. Either
 * failure shows a snackbar and closes the dialog. The dialog field is shared across these steps,
 * so the event branches rely on login() having created it.
 */
package sa.gov.dalvorix.projectplus.UI.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.google.firebase.iid.FirebaseInstanceId;

import dmax.dialog.SpotsDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import sa.gov.dalvorix.projectplus.BaseApplication;
import sa.gov.dalvorix.projectplus.Data.DataManager;
import sa.gov.dalvorix.projectplus.Data.Remote.DataClient;
import sa.gov.dalvorix.projectplus.Data.SessionManager;
import sa.gov.dalvorix.projectplus.Helper.ApiTag;
import sa.gov.dalvorix.projectplus.Helper.LocaleHelper;
import sa.gov.dalvorix.projectplus.Helper.Messages.MessageEvent;
import sa.gov.dalvorix.projectplus.Helper.ResponseStatus;
import sa.gov.dalvorix.projectplus.R;

public class LoginActivity extends AppCompatActivity {

    EditText editTextEmail;
    EditText editTextPassword;
    ConstraintLayout constraintLayoutContainer;
    AlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // editTextEmail is bound to the view whose id is spinnerServices; its text is sent as
        // "username".
        editTextEmail = (EditText) findViewById(R.id.spinnerServices);
        editTextPassword = (EditText) findViewById(R.id.editTextPassword);
        constraintLayoutContainer=(ConstraintLayout)findViewById(R.id.constraintLayoutContainer);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Events are received only while started, so a reply that arrives after onStop is not
        // handled here and the dialog is left as it is.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // After a successful login the progress dialog stays up through the UserSecInfo request.
        // navigation() dismisses it, or its failure here.
        if (event.getTag() == ApiTag.Login){
            if (event.getResponseStatus()== ResponseStatus.Success){
                requestUserSecInfo();

            }else {
                showMessage(getString(R.string.password_incorrect));
                dialog.dismiss();
            }
        }else if (event.getTag() == ApiTag.UserSecInfo){
            if (event.getResponseStatus()== ResponseStatus.Success){
                navigation();
            }else {
                showMessage("An Error Happened Please contact System Adminstrator");
                dialog.dismiss();
            }
        }

    }


    public void login(View view) {
        // checkFormValidation returns true when a field is empty, so true here means the form is
        // incomplete and nothing is sent.
        if (checkFormValidation()){
        showMessage(getString(R.string.enter_login_info));
            return;
        }

        String email=editTextEmail.getText().toString();
        String password=editTextPassword.getText().toString();

        JSONObject userJson=new JSONObject();
        try {
            userJson.put("username",email);
            userJson.put("password",password);
        } catch (JSONException e) {
            e.printStackTrace();
        }

         // A new dialog is created for each attempt and stored in the field that the reply handler
         // dismisses, so it must exist before the request starts.
         dialog=new SpotsDialog(this,getString(R.string.validating));
        dialog.show();
        DataClient.getInstance(this).login(userJson.toString());
    }

    boolean checkFormValidation(){
        // Text is compared as typed, so a field holding only spaces counts as filled.
        if (editTextEmail.getText().toString().isEmpty() ||
                editTextPassword.getText().toString().isEmpty()){
            return true;
        }
        return false;
    }

    public void forgetPassword(View view) {
    }

    private void showMessage(String message) {
        Snackbar.make(constraintLayoutContainer, message, Snackbar.LENGTH_LONG).show();
    }

    private void sendRegistrationToServer(String token){
        // Without a stored user nothing is sent; otherwise the body nests as {"userDevice":
        // {"User": {"Username": name}, "Token": token}}.
        if (SessionManager.getInstance(BaseApplication.getInstance()).getUser()==null)
            return;
        try {
            JSONObject userJson=new JSONObject();
            userJson.put("Username",SessionManager.getInstance(BaseApplication.getInstance()).getUser().getUsername());

            JSONObject tokenJson=new JSONObject();
            tokenJson.put("User",userJson);
            tokenJson.put("Token",token);

            JSONObject deviceJson=new JSONObject();
            deviceJson.put("userDevice",tokenJson);

            DataClient.getInstance(BaseApplication.getInstance()).pushUserToken(deviceJson.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void requestUserSecInfo(){
        DataClient.getInstance(this).requestUserSecInfo();
    }


    private void navigation(){
        // Closes the dialog opened in login(), which stayed up through both requests.
        dialog.dismiss();
        // getToken can return null when no token has been issued yet; org.json's put then drops
        // the "Token" key from the body built in sendRegistrationToServer.
        String token = FirebaseInstanceId.getInstance().getToken();
        sendRegistrationToServer(token);

        // External users get their own dashboard. Everyone else lands on the sectors when they
        // exist, else on the portfolio list.
        if (SessionManager.getInstance(this).getUser().isExternalUser()){
            startActivity(new Intent(this, ExternalDashboardActivitty.class));
        }else if (DataManager.getInstance().hasSectors()){
            startActivity(new Intent(this, SectorActivity.class));
        }else {
            startActivity(new Intent(this, PortfoilosActivity.class));
        }
        // Finishing removes the login screen, so Back from the next screen does not return here.
        finish();
    }


    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
