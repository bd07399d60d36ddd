/*
 * Shows a form for adding or editing a risk on DataManager's selected project. onCreate binds the
 * views. When the project is loaded, it fills the spinners from DataClient and ConfigManager
 * lists. If the intent carries a risk as JSON, that risk is copied into the form, and the form
 * turns read-only for non-managers or for a status that is not active. The three impact spinners
 * drive the overall impact text, and probability against impact picks a colour and label. onSave
 * validates the form, builds a JSON body with collectingData, sends a notification text and posts
 * the risk through DataClient. The result comes back over EventBus, which is registered only
 * between onStart and onStop.
 */
package sa.gov.dalvorix.projectplus.UI.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.request.RequestOptions;
import com.ceylonlabs.imageviewpopup.ImagePopup;
import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment;
import com.google.gson.Gson;

import dmax.dialog.SpotsDialog;

import fr.ganfra.materialspinner.MaterialSpinner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import sa.gov.dalvorix.projectplus.Data.ConfigManager;
import sa.gov.dalvorix.projectplus.Data.DataManager;
import sa.gov.dalvorix.projectplus.Data.Models.Attachment;
import sa.gov.dalvorix.projectplus.Data.Models.Item;
import sa.gov.dalvorix.projectplus.Data.Models.Project;
import sa.gov.dalvorix.projectplus.Data.Models.Risk;
import sa.gov.dalvorix.projectplus.Data.Models.User;
import sa.gov.dalvorix.projectplus.Data.Remote.APIClient;
import sa.gov.dalvorix.projectplus.Data.Remote.DataClient;
import sa.gov.dalvorix.projectplus.Data.SessionManager;
import sa.gov.dalvorix.projectplus.Helper.DataToUITags;
import sa.gov.dalvorix.projectplus.Helper.ImagePicker;
import sa.gov.dalvorix.projectplus.Helper.LocaleHelper;
import sa.gov.dalvorix.projectplus.Helper.Messages.DataToUIMessageEvent;
import sa.gov.dalvorix.projectplus.Helper.ResponseStatus;
import sa.gov.dalvorix.projectplus.Helper.Utilities;
import sa.gov.dalvorix.projectplus.Helper.glide.GlideApp;
import sa.gov.dalvorix.projectplus.R;
import sa.gov.dalvorix.projectplus.UI.Dialogs.ActionListDialogFragment;

/**
 * Serves as the date picker's listener through onDateSet and as the attachment action list's
 * listener through onActionClicked. Each select...Index field is a zero-based index into its
 * string list. The spinners are driven with setSelection(index + 1), and collectingData reads
 * getSelectedItemPosition() - 1.
 */
public class RiskActivity extends AppCompatActivity implements CalendarDatePickerDialogFragment.OnDateSetListener, ActionListDialogFragment.Listener {
    EditText editTextTitle, editTextDetails, editTextResponsePlan, editTextResponseDate, editTextImpact;
    MaterialSpinner spinnerAssignedTo, spinnerStatus, spinnerRaisedBy, spinnerRiskType,
            spinnerRiskCostImpact, spinnerRiskTimeImpact, spinnerRiskScopeImpact, spinnerRiskResponse, spinnerProbability;
    ImageView imageViewAttachment;
    LinearLayout linearLayoutImpactProbabilityColor;
    TextView textViewImpactProbabilityColor;
    TextView textViewTitle;
    Button buttonSave;
    /**
     * Sized once, when the activity object is built, from the user count of DataManager's
     * selectedProject; with none selected it is empty, and onCreate fills no spinner. The same
     * array backs both the assigned-to and raised-by spinners. Each spinner position i+1 maps to
     * getUsers().get(i).
     */
    String[] displayNamesAssignTo = new String[DataManager.getInstance().selectedProject == null ? 0 : DataManager.getInstance().selectedProject.getUsers().size()];
    /**
     * Set to true only when the intent carries a "risk" extra. It picks the screen title and
     * decides whether collectingData copies ID and UniqueID.
     */
    boolean isUpdatingMode = false;
    /**
     * Set to true when the user is not a project manager or the risk status is not active.
     * onPickDate and onImagePicker read it.
     */
    boolean isViewOnly = false;
    /**
     * Holds the last real assigned-to choice, so the listener can put the spinner back on it when
     * it reports -1.
     */
    private int selectAssignedToIndex = 0;
    private int selectRaisedByIndex = 0;
    //Risk types
    ArrayList<String> riskTypes = new ArrayList<>();
    private int selectRiskTypeIndex = 0;
    //Risk Impact
    ArrayList<String> riskImpacts = new ArrayList<>();
    private int selectRiskCostImpactIndex = 0;
    private int selectRiskTimeImpactIndex = 0;
    private int selectRiskScopeImpactIndex = 0;
    //Risk Response
    ArrayList<String> riskResponses = new ArrayList<>();
    private int selectRiskResponseIndex = 0;
    //Risk status
    ArrayList<String> riskStatus = new ArrayList<>();
    private int selectedStatusIndex = 0;
    //Risk probability
    ArrayList<String> riskProbability = new ArrayList<>();
    private int selectedProbabilityIndex = 0;
    /**
     * Assigned only in onCreate when the required project is loaded. Most setup, save and colour
     * methods read it without a null check.
     */
    Project project;
    /**
     * The progress dialog shown by onSave and dismissed by onMessageEvent when the AddRisk result
     * arrives.
     */
    AlertDialog dialog;
    /**
     * Either the risk parsed from the intent or a new Risk created at the end of
     * setComponentsData. Its attachments list is what collectingData sends.
     */
    Risk risk;
    //Image picker attachment
    boolean hasAttachment = false;
    /**
     * The most recently picked image. addNewAttachment and changeAttachment encode it as base64.
     */
    Bitmap imageBitmap = null;
    /**
     * Request code for picking an image when the risk has no stored attachment. A replacement for
     * a stored attachment uses request code 1 instead (see onActionClicked).
     */
    private static final int PICK_IMAGE_ID = 200;
    /**
     * Passed with the storage and camera permission request in requestReadAndWritePermissions.
     */
    private static final int PERMISSION_REQUEST_CODE = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_risk);
        setupMainUIComponent();
        if (DataManager.getInstance().isRequiredProjectLoaded()) {
            project = DataManager.getInstance().selectedProject;
            setComponentsData();
        }
    }

    void setupMainUIComponent() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        spinnerAssignedTo = findViewById(R.id.spinnerAssignedTo);
        spinnerProbability = findViewById(R.id.spinnerProbability);
        editTextImpact = findViewById(R.id.editTextImpact);
        spinnerStatus = findViewById(R.id.spinnerStatus);
        spinnerRiskCostImpact = findViewById(R.id.spinnerRiskCostImpact);
        spinnerRiskType = findViewById(R.id.spinnerRiskType);
        spinnerRiskTimeImpact = findViewById(R.id.spinnerRiskTimeImpact);
        spinnerRiskScopeImpact = findViewById(R.id.spinnerRiskScopeImpact);
        spinnerRiskResponse = findViewById(R.id.spinnerRiskResponse);
        editTextResponseDate = findViewById(R.id.editTextResponseDate);
        editTextDetails = findViewById(R.id.editTextDetails);
        editTextTitle = findViewById(R.id.editTextRiskTitle);
        spinnerRaisedBy = findViewById(R.id.spinnerRaisedBy);
        editTextResponsePlan = findViewById(R.id.editTextResponsePlan);
        imageViewAttachment = findViewById(R.id.imageViewAttachment);
        linearLayoutImpactProbabilityColor = findViewById(R.id.linearLayoutImpactProbabilityColor);
        textViewImpactProbabilityColor = findViewById(R.id.textViewImpactProbabilityColor);
        buttonSave = findViewById(R.id.buttonSave);
        textViewTitle = findViewById(R.id.textViewTitle);
        // Locale.US keeps the digits ASCII, so onPickDate can split the text on "-" and parse day,
        // month and year with Integer.parseInt.
        String translatedTodayDate = new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(new Date());
        editTextResponseDate.setText(translatedTodayDate);
        // The impact field is written by handleImpactValue. This watcher reacts to every change,
        // including programmatic setText calls, and repaints the probability/impact colour.
        editTextImpact.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Until the probability spinner reports a choice, selectedProbabilityIndex is 0,
                // so the first entry (low) is used.
                handleStatusTextColor(getProbabilityImpactColor(riskProbability.get(selectedProbabilityIndex), editable.toString()));
            }
        });
    }


    /**
     * The order matters. The lists must be filled before populateData searches them. Cost impact
     * must run before time and scope, because only it fills riskImpacts. Types must be filled
     * before initRiskResponseSpinner reads riskTypes.
     */
    void setComponentsData() {
        initAssignedToSpinner();
        initRiskStatus();
        initRaisedBySpinner();
        initRiskTypesSpinner();
        initRiskCostImpactSpinner();
        initRiskTimeImpactSpinner();
        initRiskScopeImpactSpinner();
        initRiskProbability();
        // The risk arrives as a Gson JSON string under the "risk" key. Its presence alone switches
        // the screen into update mode.
        if (getIntent().getExtras() != null && getIntent().getExtras().get("risk") != null) {
            String riskJson = getIntent().getExtras().getString("risk");
            risk = new Gson().fromJson(riskJson, Risk.class);
            // Called before populateData, which reads isHasAttachment and getImageURL from the
            // risk.
            risk.handleAttachment();
            populateData(risk);
            isUpdatingMode = true;
        }
        if (isUpdatingMode)
            textViewTitle.setText(getString(R.string.update_risk));
        else
            textViewTitle.setText(getString(R.string.add_risk));
        // Either condition makes the screen read-only: the user is not a manager of the project,
        // or the status item's English text, lowercased, does not contain "active". For example, a
        // status of "Closed" disables the form even for a manager.
        if (risk != null) {
            if (!project.isManager()) {
                buttonSave.setEnabled(false);
                buttonSave.setAlpha(0.5f);
                disableViews();
                isViewOnly = true;

            }
            if (!(risk.getStatusItem().getEnglish().toLowerCase().contains("active"))) {
                buttonSave.setEnabled(false);
                buttonSave.setAlpha(0.5f);
                disableViews();
                isViewOnly = true;
            }
        } else {
            // A new risk gets an empty Risk object, so later code such as the attachment handlers
            // and the status listener has an object to read and fill.
            risk = new Risk();
        }
        handleSpinnersDirections();
    }

    /**
     * Right-to-left spinner layout is applied only when Utilities reports Arabic. Otherwise the
     * spinners keep their default direction.
     */
    private void handleSpinnersDirections() {
        if (Utilities.isArabic()) {
            spinnerAssignedTo.setRtl();
            spinnerProbability.setRtl();
            spinnerStatus.setRtl();
            spinnerRiskCostImpact.setRtl();
            spinnerRaisedBy.setRtl();
            spinnerRiskType.setRtl();
            spinnerRiskTimeImpact.setRtl();
            spinnerRiskScopeImpact.setRtl();
            spinnerRiskResponse.setRtl();
        }
    }


    /**
     * Spinners are disabled, and the text fields are made non-focusable so they cannot be typed
     * into. The date field is also made non-clickable. onPickDate checks isViewOnly itself, and
     * the save button is disabled by the caller.
     */
    private void disableViews() {
        spinnerAssignedTo.setEnabled(false);
        spinnerProbability.setEnabled(false);
        spinnerStatus.setEnabled(false);
        spinnerRiskCostImpact.setEnabled(false);
        spinnerRaisedBy.setEnabled(false);
        spinnerRiskType.setEnabled(false);
        spinnerRiskTimeImpact.setEnabled(false);
        spinnerRiskScopeImpact.setEnabled(false);
        spinnerRiskResponse.setEnabled(false);
        editTextResponseDate.setFocusable(false);
        editTextResponseDate.setClickable(false);
        editTextDetails.setFocusable(false);
        editTextImpact.setFocusable(false);
        editTextTitle.setFocusable(false);
        editTextResponsePlan.setFocusable(false);

    }

    /**
     * Closes the screen without setting a result, so the caller gets no isLoadData flag.
     */
    public void onBack(View view) {
        finish();
    }

    /**
     * Fills the shared displayNamesAssignTo array with the project users' display names in list
     * order. It then preselects the session user, found by a case-insensitive display-name match,
     * falling back to the first user. With two users of the same display name, the first one wins.
     */
    void initAssignedToSpinner() {
        for (int i = 0; i < DataManager.getInstance().selectedProject.getUsers().size(); i++) {
            User user = DataManager.getInstance().selectedProject.getUsers().get(i);
            displayNamesAssignTo[i] = user.getDisplayName();
        }
        // With no users, no adapter is set. getSelectedItemPosition then reports -1, and checkForm
        // rejects the form at the assigned-to check.
        if (displayNamesAssignTo.length == 0) return;
        ArrayAdapter<String> adapter = new ArrayAdapter<>(
                this,
                R.layout.spinner_item,
                displayNamesAssignTo);
        adapter.setDropDownViewResource(R.layout.spinner_item);
        spinnerAssignedTo.setAdapter(adapter);
        // Position 1 is the first real entry, which stays selected if the session user is not
        // found below.
        spinnerAssignedTo.setSelection(1);
        spinnerAssignedTo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // A -1 report restores the last real choice, so the spinner never rests without a
                // user. For example, with selectAssignedToIndex 2 the spinner is reset to position
                // 3.
                if (i == -1) {
                    spinnerAssignedTo.setSelection(selectAssignedToIndex + 1);

                } else {
                    selectAssignedToIndex = i;

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // The session user's username is looked up in the project to get the display name that is
        // matched against the array.
        User currentUser = project.getUser(SessionManager.getInstance(this).getUser().getUsername());
        for (int i = 0; i < displayNamesAssignTo.length; i++) {
            if (displayNamesAssignTo[i].equalsIgnoreCase(currentUser.getDisplayName())) {
                spinnerAssignedTo.setSelection(i + 1);
                selectAssignedToIndex = i;
                break;
            }
        }

    }


    /**
     * Refills the same displayNamesAssignTo array with the same names and applies the same
     * preselection, this time for the raised-by spinner. collectingData later maps the chosen
     * position back to a project user's display name.
     */
    void initRaisedBySpinner() {
        for (int i = 0; i < DataManager.getInstance().selectedProject.getUsers().size(); i++) {
            User user = DataManager.getInstance().selectedProject.getUsers().get(i);
            displayNamesAssignTo[i] = user.getDisplayName();
        }
        // With no users, the raised-by spinner gets no adapter. checkForm does not test this
        // spinner.
        if (displayNamesAssignTo.length == 0) return;
        ArrayAdapter<String> adapter = new ArrayAdapter<>(
                this,
                R.layout.spinner_item,
                displayNamesAssignTo);
        adapter.setDropDownViewResource(R.layout.spinner_item);
        spinnerRaisedBy.setAdapter(adapter);
        spinnerRaisedBy.setSelection(1);
        spinnerRaisedBy.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (i == -1) {
                    spinnerRaisedBy.setSelection(selectRaisedByIndex + 1);

                } else {
                    selectRaisedByIndex = i;

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        User currentUser = project.getUser(SessionManager.getInstance(this).getUser().getUsername());
        for (int i = 0; i < displayNamesAssignTo.length; i++) {
            if (displayNamesAssignTo[i].equalsIgnoreCase(currentUser.getDisplayName())) {
                spinnerRaisedBy.setSelection(i + 1);
                selectRaisedByIndex = i;
                break;
            }
        }

    }


    /**
     * Choosing a type also rebuilds the response spinner, because opportunity-type risks take
     * responses from a different list.
     */
    void initRiskTypesSpinner() {
        for (Item item : DataClient.getInstance(this).risksTypesList) {
            riskTypes.add(item.getLanguageText());
        }
        if (riskTypes.size() == 0) return;
        ArrayAdapter<String> adapter = new ArrayAdapter<>(
                this,
                R.layout.spinner_item,
                riskTypes);
        adapter.setDropDownViewResource(R.layout.spinner_item);
        spinnerRiskType.setAdapter(adapter);
        spinnerRiskType.setSelection(1);
        spinnerRiskType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (i == -1) {
                    spinnerRiskType.setSelection(selectRiskTypeIndex + 1);

                } else {
                    selectRiskTypeIndex = i;
                    // Runs on each real type selection, so the response list and its selection
                    // reset whenever the type changes.
                    initRiskResponseSpinner();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Also fills riskImpacts for the time and scope spinners, so it must run before
     * initRiskTimeImpactSpinner and initRiskScopeImpactSpinner.
     */
    void initRiskCostImpactSpinner() {
        for (Item item : DataClient.getInstance(this).risksImpactsList) {
            riskImpacts.add(item.getLanguageText());
        }
        if (riskImpacts.size() == 0) return;
        ArrayAdapter<String> adapter = new ArrayAdapter<>(
                this,
                R.layout.spinner_item,
                riskImpacts);
        adapter.setDropDownViewResource(R.layout.spinner_item);
        spinnerRiskCostImpact.setAdapter(adapter);
        spinnerRiskCostImpact.setSelection(1);
        spinnerRiskCostImpact.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (i == -1) {
                    spinnerRiskCostImpact.setSelection(selectRiskCostImpactIndex + 1);

                } else {
                    selectRiskCostImpactIndex = i;
                    // Recomputes the overall impact from all three indices. An impact spinner that
                    // has not reported yet counts with index 0, the first entry.
                    handleImpactValue(riskImpacts.get(selectRiskCostImpactIndex), riskImpacts.get(selectRiskTimeImpactIndex), riskImpacts.get(selectRiskScopeImpactIndex));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }


    /**
     * Shares the riskImpacts list filled by initRiskCostImpactSpinner. If that list is empty, this
     * spinner gets no adapter either.
     */
    void initRiskTimeImpactSpinner() {
        if (riskImpacts.size() == 0) return;
        ArrayAdapter<String> adapter = new ArrayAdapter<>(
                this,
                R.layout.spinner_item,
                riskImpacts);
        adapter.setDropDownViewResource(R.layout.spinner_item);
        spinnerRiskTimeImpact.setAdapter(adapter);
        spinnerRiskTimeImpact.setSelection(1);
        spinnerRiskTimeImpact.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (i == -1) {
                    spinnerRiskTimeImpact.setSelection(selectRiskTimeImpactIndex + 1);

                } else {
                    selectRiskTimeImpactIndex = i;
                    handleImpactValue(riskImpacts.get(selectRiskCostImpactIndex), riskImpacts.get(selectRiskTimeImpactIndex), riskImpacts.get(selectRiskScopeImpactIndex));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Uses the same shared list and listener pattern as the time impact spinner. Each choice
     * updates selectRiskScopeImpactIndex and the derived impact text.
     */
    void initRiskScopeImpactSpinner() {
        if (riskImpacts.size() == 0) return;
        ArrayAdapter<String> adapter = new ArrayAdapter<>(
                this,
                R.layout.spinner_item,
                riskImpacts);
        adapter.setDropDownViewResource(R.layout.spinner_item);
        spinnerRiskScopeImpact.setAdapter(adapter);
        spinnerRiskScopeImpact.setSelection(1);
        spinnerRiskScopeImpact.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (i == -1) {
                    spinnerRiskScopeImpact.setSelection(selectRiskScopeImpactIndex + 1);

                } else {
                    selectRiskScopeImpactIndex = i;
                    handleImpactValue(riskImpacts.get(selectRiskCostImpactIndex), riskImpacts.get(selectRiskTimeImpactIndex), riskImpacts.get(selectRiskScopeImpactIndex));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Resets the response index to 0 and fills riskResponses from the opportunities list when the
     * selected type text equals either of the two literals in the check (ignoring case). Otherwise
     * it uses the general responses list. It then tries to select the response stored on risk.
     */
    void initRiskResponseSpinner() {
        riskResponses.clear();
        selectRiskResponseIndex = 0;
        if (riskTypes.get(selectRiskTypeIndex).equalsIgnoreCase("Opportunities") || riskTypes.get(selectRiskTypeIndex).equalsIgnoreCase("فرص")) {
            for (Item item : DataClient.getInstance(this).risksOpportunitiesResponsesList) {
                riskResponses.add(item.getLanguageText());
            }
        } else {
            for (Item item : DataClient.getInstance(this).risksResponsesList) {
                riskResponses.add(item.getLanguageText());
            }
        }
        // With an empty response list, it returns before a new adapter or listener is set.
        if (riskResponses.size() == 0) return;
        ArrayAdapter<String> adapter = new ArrayAdapter<>(
                this,
                R.layout.spinner_item,
                riskResponses);
        adapter.setDropDownViewResource(R.layout.spinner_item);
        spinnerRiskResponse.setAdapter(adapter);
        spinnerRiskResponse.setSelection(1);
        spinnerRiskResponse.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (i == -1) {
                    spinnerRiskResponse.setSelection(selectRiskResponseIndex + 1);

                } else {
                    selectRiskResponseIndex = i;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Each display text is mapped back to its stored value through DataManager and compared
        // with risk.getRiskResponse(). A null stored response, as on a new risk, matches nothing
        // and leaves position 1 selected.
        if (riskTypes.get(selectRiskTypeIndex).equalsIgnoreCase("Opportunities") || riskTypes.get(selectRiskTypeIndex).equalsIgnoreCase("فرص")) {
            for (int i = 0; i < riskResponses.size(); i++) {
                if (DataManager.getInstance().getRiskOpportunitiesResponseValue(riskResponses.get(i)).equalsIgnoreCase(risk.getRiskResponse())) {
                    spinnerRiskResponse.setSelection(i + 1);
                    selectRiskResponseIndex = i;
                    break;
                }
            }
        } else {
            for (int i = 0; i < riskResponses.size(); i++) {
                if (DataManager.getInstance().getRiskResponseValue(riskResponses.get(i)).equalsIgnoreCase(risk.getRiskResponse())) {
                    spinnerRiskResponse.setSelection(i + 1);
                    selectRiskResponseIndex = i;
                    break;
                }
            }
        }

    }

    /**
     * The loop bound size() - 1 leaves out the last status of riskStatusesList. An empty list
     * yields no entries, and the adapter is still set.
     */
    void initRiskStatus() {
        for (int i = 0; i < DataClient.getInstance(this).riskStatusesList.size() - 1; i++) {
            Item item = DataClient.getInstance(this).riskStatusesList.get(i);
            riskStatus.add(item.getLanguageText());
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(
                this,
                R.layout.spinner_item,
                riskStatus);
        adapter.setDropDownViewResource(R.layout.spinner_item);
        spinnerStatus.setAdapter(adapter);
        spinnerStatus.setSelection(1);
        spinnerStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (i == -1) {
                    spinnerStatus.setSelection(selectedStatusIndex + 1);

                } else {
                    selectedStatusIndex = i;
                    // The risk's own status follows the spinner only when it is non-null and does
                    // not contain "tran" or the Arabic text in the check. Updating it matters
                    // because getProbabilityImpactColor reads risk.getStatus().
                    if (risk.getStatus() != null && !risk.getStatus().toLowerCase().contains("tran") && !risk.getStatus().toLowerCase().contains("محول")) {
                        // Uses the spinner position minus one, the same offset as collectingData,
                        // rather than the listener's index.
                        risk.setStatus(DataManager.getInstance().getRiskStatusValue(riskStatus.get(spinnerStatus.getSelectedItemPosition() - 1)));
                    }
                    handleStatusTextColor(getProbabilityImpactColor(riskProbability.get(selectedProbabilityIndex), editTextImpact.getText().toString()));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * The probability labels are the same ConfigManager impact texts used for impacts, so
     * getProbabilityImpactColor can compare probability and impact against one set of strings.
     */
    void initRiskProbability() {
        riskProbability.add(ConfigManager.getInstance().getRiskImpact("low").getLanguageText());
        riskProbability.add(ConfigManager.getInstance().getRiskImpact("medium").getLanguageText());
        riskProbability.add(ConfigManager.getInstance().getRiskImpact("high").getLanguageText());
        ArrayAdapter<String> adapter = new ArrayAdapter<>(
                this,
                R.layout.spinner_item,
                riskProbability);
        adapter.setDropDownViewResource(R.layout.spinner_item);
        spinnerProbability.setAdapter(adapter);
        spinnerProbability.setSelection(1);
        spinnerProbability.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (i == -1) {
                    spinnerProbability.setSelection(selectedProbabilityIndex + 1);

                } else {
                    selectedProbabilityIndex = i;
                    // Recolours using the new probability and the current impact text.
                    handleStatusTextColor(getProbabilityImpactColor(riskProbability.get(selectedProbabilityIndex), editTextImpact.getText().toString()));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Reads the current field text as day-month-year split on "-". Text that does not split into
     * three integers throws NumberFormatException. The month is lowered by one because the
     * picker's months are zero-based.
     */
    public void onPickDate(View view) {
        if (isViewOnly) return;
        String[] responseDate = editTextResponseDate.getText().toString().split("-");
        int mDay = Integer.parseInt(responseDate[0]);
        int mMonth = Integer.parseInt(responseDate[1]);
        int mYear = Integer.parseInt(responseDate[2]);
        CalendarDatePickerDialogFragment cdp = new CalendarDatePickerDialogFragment()
                .setOnDateSetListener(this)
                .setFirstDayOfWeek(Calendar.SUNDAY)
                .setPreselectedDate(mYear, mMonth - 1, mDay)
                .setDoneText(getString(R.string.done))
                .setCancelText(getString(R.string.cancel))
                .setThemeDark();
        cdp.show(getSupportFragmentManager(), "FRAG_TAG_DATE_PICKER");
        // Hides the keyboard, since the date field may have focus when the picker opens.
        Utilities.hideSoftKeyboard(this);
    }

    @Override
    public void onDateSet(CalendarDatePickerDialogFragment dialog, int year, int monthOfYear, int dayOfMonth) {
        // The month is raised back by one, and nothing is zero-padded. For example, dayOfMonth 5
        // with monthOfYear 2 becomes "5-3-" plus the year, which onPickDate can still parse.
        editTextResponseDate.setText(dayOfMonth + "-" + (monthOfYear + 1) + "-" + year);
    }


    /**
     * Shows the view's current drawable in a full-screen black popup that closes when the image is
     * tapped.
     */
    public void imagePreview(ImageView imageView) {
        ImagePopup imagePopup = new ImagePopup(this);
        imagePopup.setWindowHeight(800);
        imagePopup.setWindowWidth(800);
        imagePopup.setBackgroundColor(Color.BLACK);
        imagePopup.setFullScreen(true);
        imagePopup.setHideCloseIcon(true);
        imagePopup.setImageOnClickClose(true);
        imagePopup.initiatePopup(imageView.getDrawable()); // Load Image from Drawable
        imagePopup.viewPopup();
    }

    /**
     * Needs the storage and camera permissions, and requests them instead of acting if any is
     * missing. The branches are checked in order: preview a stored attachment when view-only;
     * offer the action list when a stored or newly picked image exists; otherwise, when the risk
     * has no stored attachment, open the image picker with PICK_IMAGE_ID.
     */
    public void onImagePicker(View view) {
        if (checkPermission()) {
            if (isViewOnly && risk.isHasAttachment()) {
                imagePreview(imageViewAttachment);
            } else if (!isViewOnly && risk.isHasAttachment()) {
                ActionListDialogFragment actionListDialogFragment = new ActionListDialogFragment();
                actionListDialogFragment.show(getSupportFragmentManager(), "ActionListDialogFragment");
            } else if (hasAttachment) {
                ActionListDialogFragment actionListDialogFragment = new ActionListDialogFragment();
                actionListDialogFragment.show(getSupportFragmentManager(), "ActionListDialogFragment");
            } else if (!(risk.isHasAttachment())) {
                Intent pickImageIntent = ImagePicker.getPickImageIntent(this);
                startActivityForResult(pickImageIntent, PICK_IMAGE_ID);
            }
        } else {
            requestReadAndWritePermissions();
        }
    }

    private void requestReadAndWritePermissions() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, PERMISSION_REQUEST_CODE);
    }

    /**
     * All three permissions must be granted. One missing permission makes onImagePicker request
     * all three again.
     */
    private boolean checkPermission() {
        return (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) &&
                (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) &&
                (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both handled codes decode the picked image, show it centre-cropped and record it. They
        // differ only in how the attachment list is updated. Any other code goes to the
        // superclass.
        switch (requestCode) {
            // request code 1 replaces an existing attachment
            case 1: {
                if (resultCode == RESULT_OK) {
                    hasAttachment = true;
                    imageBitmap = ImagePicker.getImageFromResult(this, resultCode, data);
                    GlideApp.with(this).asBitmap().apply(new RequestOptions().centerCrop()).load(imageBitmap).into(imageViewAttachment);
                    // Case 1 comes only from the replace action on a risk with a stored
                    // attachment, so the stored entry is flagged deleted rather than dropped.
                    changeAttachment();
                }
                break;
            }
            case PICK_IMAGE_ID: {
                if (resultCode == RESULT_OK) {
                    hasAttachment = true;
                    imageBitmap = ImagePicker.getImageFromResult(this, resultCode, data);
                    GlideApp.with(this).asBitmap().apply(new RequestOptions().centerCrop()).load(imageBitmap).into(imageViewAttachment);
                    // PICK_IMAGE_ID is used only when risk reports no stored attachment, so the
                    // new image is added as a fresh entry.
                    addNewAttachment();
                }
                break;
            }
            default: {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onActionClicked(int actionId) {
        Log.d("MHD", "onActionClicked: " + actionId);
        // Action ids: 0 previews the image, 1 picks a replacement, 2 removes it. Id 1 is also used
        // as the request code, so a replacement for an attachment already stored on risk comes
        // back as case 1 in onActivityResult. Without a stored attachment, the request code is
        // PICK_IMAGE_ID.
        switch (actionId) {
            case 0:
                viewAttachment();
                break;
            case 1:
                if (risk.isHasAttachment()) {
                    Intent pickImageIntent = ImagePicker.getPickImageIntent(this);
                    startActivityForResult(pickImageIntent, actionId);
                } else {
                    Intent pickImageIntent = ImagePicker.getPickImageIntent(this);
                    startActivityForResult(pickImageIntent, PICK_IMAGE_ID);
                }
                break;
            case 2:
                // Clearing the flag stops onImagePicker from taking the pending-image branch on
                // the next tap.
                hasAttachment = false;
                removeAttachment();
                break;
        }
    }

    private void viewAttachment() {
        imagePreview(imageViewAttachment);
    }

    /**
     * Reached only through PICK_IMAGE_ID, that is, when risk reports no stored attachment. Any
     * last entry is therefore taken to be an earlier pick and is removed, so repeated picks keep
     * one pending image. The new entry carries the base64 image and a fresh random UUID.
     */
    private void addNewAttachment() {
        if (hasAttachment) {
            if (risk.getAttachments().size() > 0)
                risk.getAttachments().remove(risk.getAttachments().size() - 1);
            Attachment attachment = new Attachment(Utilities.convertImageToBase64(imageBitmap), UUID.randomUUID().toString(), false);
            risk.getAttachments().add(attachment);
        }
    }

    /**
     * The stored attachment stays in the list, flagged as deleted, and the new image is appended
     * after it. Both are sent with the save. An image picked by an earlier replace (the last
     * entry, with no download URL yet) is dropped first, so only the last pick is sent.
     */
    private void changeAttachment() {
        if (hasAttachment) {
            risk.getAttachment().setIsDeleted(true);
            if (risk.getAttachments().get(risk.getAttachments().size() - 1).getAttachmentDownloadURL() == null)
                risk.getAttachments().remove(risk.getAttachments().size() - 1);
            Attachment attachment = new Attachment(Utilities.convertImageToBase64(imageBitmap), UUID.randomUUID().toString(), false);
            risk.getAttachments().add(attachment);
            Log.d("Mhd", "changeAttachment: ");
        }
    }

    /**
     * The placeholder is shown again. A stored attachment is only flagged as deleted. A pending
     * image (the last entry, with no download URL yet), new or replacing the stored one, is
     * dropped from the list.
     */
    private void removeAttachment() {
        imageViewAttachment.setImageResource(R.drawable.select_image_placeholder);
        if (risk.getAttachment() != null) {
            risk.getAttachment().setIsDeleted(true);
        }
        if (risk.getAttachments().size() > 0 && risk.getAttachments().get(risk.getAttachments().size() - 1).getAttachmentDownloadURL() == null) {
            risk.getAttachments().remove(risk.getAttachments().size() - 1);

        }
    }

    /**
     * Builds a fresh Risk from the form and leaves this.risk unchanged, apart from sharing its
     * attachments. It wraps the JSON as {projectUID, risk}. On a JSONException it returns null.
     */
    private JSONObject collectingData() {
        Risk risk = new Risk();
        risk.setTitle(editTextTitle.getText().toString());
        // This raised-by value is the session username, but it is overwritten further down by the
        // raised-by spinner's display name.
        risk.setRaisedBy(SessionManager.getInstance(this).getUser().getUsername());
        risk.setDescription(editTextDetails.getText().toString());
        risk.setResponsePlan(editTextResponsePlan.getText().toString());
        // Spinner position minus one gives the list index. checkForm has already ensured these
        // spinners sit above position 0.
        risk.setRiskType(DataManager.getInstance().getRiskTypeValue(riskTypes.get(spinnerRiskType.getSelectedItemPosition() - 1)));
        risk.setImpactOnCost(DataManager.getInstance().getRiskImpactValue(riskImpacts.get(spinnerRiskCostImpact.getSelectedItemPosition() - 1)));
        risk.setImpactOnTime(DataManager.getInstance().getRiskImpactValue(riskImpacts.get(spinnerRiskTimeImpact.getSelectedItemPosition() - 1)));
        risk.setImpactOnScope(DataManager.getInstance().getRiskImpactValue(riskImpacts.get(spinnerRiskScopeImpact.getSelectedItemPosition() - 1)));
        // The same two literal texts as in initRiskResponseSpinner decide which DataManager
        // mapping turns the response text into its stored value.
        if (riskTypes.get(spinnerRiskType.getSelectedItemPosition() - 1).equalsIgnoreCase("Opportunities") || riskTypes.get(spinnerRiskType.getSelectedItemPosition() - 1).equalsIgnoreCase("فرص")) {
            risk.setRiskResponse(DataManager.getInstance().getRiskOpportunitiesResponseValue(riskResponses.get(spinnerRiskResponse.getSelectedItemPosition() - 1)));
        } else {
            risk.setRiskResponse(DataManager.getInstance().getRiskResponseValue(riskResponses.get(spinnerRiskResponse.getSelectedItemPosition() - 1)));
        }
        risk.setStatus(DataManager.getInstance().getRiskStatusValue(riskStatus.get(spinnerStatus.getSelectedItemPosition() - 1)));
        String probTitle = riskProbability.get(spinnerProbability.getSelectedItemPosition() - 1);
        String low = ConfigManager.getInstance().getRiskImpact("low").getLanguageText();
        String medium = ConfigManager.getInstance().getRiskImpact("medium").getLanguageText();
        String high = ConfigManager.getInstance().getRiskImpact("high").getLanguageText();

        // The probability label maps to a fraction: high 0.9, medium 0.6, low 0.3. Anything
        // unmatched stays 0.
        float probValue = 0f;
        if (probTitle.equalsIgnoreCase(high))
            probValue = 0.9f;
        else if (probTitle.equalsIgnoreCase(medium))
            probValue = 0.6f;
        else if (probTitle.equalsIgnoreCase(low))
            probValue = 0.3f;

        // Stored as the float's string form, for example "0.6" for medium.
        risk.setProbability(probValue + "");
        String impactTitle = editTextImpact.getText().toString();
        // The impact text maps to a whole number: high 9, medium 6, low 3, otherwise 0. For
        // example, medium probability with high impact sends "0.6" and "9".
        int impactValue = 0;
        if (impactTitle.equalsIgnoreCase(high))
            impactValue = 9;
        else if (impactTitle.equalsIgnoreCase(medium))
            impactValue = 6;
        else if (impactTitle.equalsIgnoreCase(low))
            impactValue = 3;
        risk.setImpact(impactValue + "");

        // The raised-by spinner is not checked in checkForm. Its position minus one indexes the
        // project's users directly.
        risk.setRaisedBy(DataManager.getInstance().selectedProject.getUsers().get(spinnerRaisedBy.getSelectedItemPosition() - 1).getDisplayName());
        // The date text is passed through Utilities.arabicToDecimal before it is stored.
        risk.setResponseDate(Utilities.arabicToDecimal(editTextResponseDate.getText().toString()));
        // IDs are copied only in update mode, so a new risk is serialised without them.
        if (isUpdatingMode) {
            risk.setID(this.risk.getID());
            risk.setUniqueID(this.risk.getUniqueID());
        }
        // Takes the attachment entries built by the attachment handlers, including entries flagged
        // as deleted and pending images.
        risk.setAttachments(this.risk.getAttachments());
        String riskJson = (new Gson()).toJson(risk, Risk.class);
        try {
            JSONObject riskObject = new JSONObject(riskJson);
            // AssignedTo is added after Gson serialisation as the chosen user's username string.
            riskObject.put("AssignedTo", DataManager.getInstance().selectedProject.getUsers().get(spinnerAssignedTo.getSelectedItemPosition() - 1).getUsername());
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("projectUID", project.getProjectUID());
            jsonObject.put("risk", riskObject);
            return jsonObject;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Validates the form, shows a blocking progress dialog, sends a notification text, then posts
     * the risk. The dialog is dismissed when the result arrives; on success the activity finishes.
     */
    public void onSave(View view) {
        // Returns at the first invalid field, before any dialog or network call.
        if (!checkForm())
            return;
        dialog = new SpotsDialog(this, getString(R.string.loading_please_wait));
        dialog.show();
        String displayName = SessionManager.getInstance(this).getUser().getDisplayName();
        String username = SessionManager.getInstance(this).getUser().getUsername();
        // This first build is used only to read Status and UniqueID for the notification. The body
        // that is sent is built again on the last line.
        JSONObject jsonObject = collectingData();
        String status = "";
        String id = null;
        try {
            // Gson leaves out null fields by default, so a risk without a UniqueID makes getString
            // throw. id then stays null, and the new-risk branch is taken. A missing Status throws
            // first and has the same effect.
            status = jsonObject.getJSONObject("risk").getString("Status");
            id = jsonObject.getJSONObject("risk").getString("UniqueID");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Picks the notification key: a new risk, a status containing "close" or the Arabic text
        // in the check, or otherwise a modification. The text is the sender's display name, the
        // message and the English project name.
        if (id == null) {
            String alertMsg = displayName + " " + DataManager.getInstance().getNotificationMessage("NewRiskAddedAlert") + " " + project.getProjectNameEn();
            APIClient.getInstance(this).sendTextMessage(alertMsg, username, displayName, project);
        } else if (status.toLowerCase().contains("close") || status.toLowerCase().contains("مغلق")) {
            String alertMsg = displayName + " " + DataManager.getInstance().getNotificationMessage("RiskClosedAlert") + " " + project.getProjectNameEn();
            APIClient.getInstance(this).sendTextMessage(alertMsg, username, displayName, project);
        } else {
            String alertMsg = displayName + " " + DataManager.getInstance().getNotificationMessage("RiskModifiedAlert") + " " + project.getProjectNameEn();
            APIClient.getInstance(this).sendTextMessage(alertMsg, username, displayName, project);
        }
        // The result arrives asynchronously as an AddRisk event handled by onMessageEvent.
        DataClient.getInstance(this).addRisk(collectingData().toString());
    }

    /**
     * Fields are checked top to bottom, and only the first failure gets an error. Text must be
     * non-blank after trim. Spinners must sit above position 0, which also rejects -1 for a
     * spinner without an adapter. Raised-by, probability and date are not checked.
     */
    private boolean checkForm() {
        if (editTextTitle.getText().toString().trim().isEmpty()) {
            editTextTitle.setError(getString(R.string.field_is_required));
            return false;
        }
        if (editTextDetails.getText().toString().trim().isEmpty()) {
            editTextDetails.setError(getString(R.string.field_is_required));
            return false;
        }
        if (editTextResponsePlan.getText().toString().trim().isEmpty()) {
            editTextResponsePlan.setError(getString(R.string.field_is_required));
            return false;
        }
        if (spinnerAssignedTo.getSelectedItemPosition() <= 0) {
            spinnerAssignedTo.setError(getString(R.string.field_is_required));
            return false;
        }
        if (spinnerRiskType.getSelectedItemPosition() <= 0) {
            spinnerRiskType.setError(getString(R.string.field_is_required));
            return false;
        }
        if (spinnerRiskScopeImpact.getSelectedItemPosition() <= 0) {
            spinnerRiskScopeImpact.setError(getString(R.string.field_is_required));
            return false;
        }
        if (spinnerRiskTimeImpact.getSelectedItemPosition() <= 0) {
            spinnerRiskTimeImpact.setError(getString(R.string.field_is_required));
            return false;
        }
        if (spinnerRiskCostImpact.getSelectedItemPosition() <= 0) {
            spinnerRiskCostImpact.setError(getString(R.string.field_is_required));
            return false;
        }
        if (spinnerRiskResponse.getSelectedItemPosition() <= 0) {
            spinnerRiskResponse.setError(getString(R.string.field_is_required));
            return false;
        }
        if (spinnerStatus.getSelectedItemPosition() <= 0) {
            spinnerStatus.setError(getString(R.string.field_is_required));
            return false;
        }
        return true;
    }

    /**
     * Runs after every list is filled. Each field is matched by display name or by the
     * DataManager-mapped stored value, and an unmatched field keeps the default set during init.
     */
    private void populateData(Risk risk) {
        editTextTitle.setText(risk.getTitle());
        editTextDetails.setText(risk.getDescription());
        editTextResponsePlan.setText(risk.getResponsePlan());
        editTextResponseDate.setText(risk.getResponseDateDashed());
        // assign to
        if (risk.getAssignedTo() != null) {
            for (int i = 0; i < displayNamesAssignTo.length; i++) {
                if (displayNamesAssignTo[i].equalsIgnoreCase(risk.getAssignedTo().getDisplayName())) {
                    spinnerAssignedTo.setSelection(i + 1);
                    selectAssignedToIndex = i;
                    break;
                }
            }
        }
        // The stored raised-by is looked up as a project user to get a display name. When it is
        // null or empty, the session user is preselected instead.
        if (risk.getRaisedBy() != null && !risk.getRaisedBy().isEmpty()) {
            User user = project.getUser(risk.getRaisedBy());
            for (int i = 0; i < displayNamesAssignTo.length; i++) {
                if (displayNamesAssignTo[i].equalsIgnoreCase(user.getDisplayName())) {
                    spinnerRaisedBy.setSelection(i + 1);
                    selectRaisedByIndex = i;
                    break;
                }
            }
        } else {
            User currentUser = project.getUser(SessionManager.getInstance(RiskActivity.this).getUser().getUsername());
            for (int i = 0; i < displayNamesAssignTo.length; i++) {
                if (displayNamesAssignTo[i].equalsIgnoreCase(currentUser.getDisplayName())) {
                    spinnerRaisedBy.setSelection(i + 1);
                    selectRaisedByIndex = i;
                    break;
                }
            }
        }
        // The type index must be set before initRiskResponseSpinner, which chooses its list from
        // riskTypes.get(selectRiskTypeIndex).
        for (int i = 0; i < riskTypes.size(); i++) {
            if (DataManager.getInstance().getRiskTypeValue(riskTypes.get(i)).equalsIgnoreCase(risk.getRiskType())) {
                spinnerRiskType.setSelection(i + 1);
                selectRiskTypeIndex = i;
                break;
            }
        }
        // The response spinner is rebuilt here directly rather than waiting for the type listener,
        // so the response list already matches the stored type.
        initRiskResponseSpinner();
        for (int i = 0; i < riskImpacts.size(); i++) {
            if (DataManager.getInstance().getRiskImpactValue(riskImpacts.get(i)).equalsIgnoreCase(risk.getImpactOnCost())) {
                spinnerRiskCostImpact.setSelection(i + 1);
                selectRiskCostImpactIndex = i;
                break;
            }
        }
        for (int i = 0; i < riskImpacts.size(); i++) {
            if (DataManager.getInstance().getRiskImpactValue(riskImpacts.get(i)).equalsIgnoreCase(risk.getImpactOnScope())) {
                spinnerRiskScopeImpact.setSelection(i + 1);
                selectRiskScopeImpactIndex = i;
                break;
            }
        }
        for (int i = 0; i < riskImpacts.size(); i++) {
            if (DataManager.getInstance().getRiskImpactValue(riskImpacts.get(i)).equalsIgnoreCase(risk.getImpactOnTime())) {
                spinnerRiskTimeImpact.setSelection(i + 1);
                selectRiskTimeImpactIndex = i;
                break;
            }
        }
        // Repeats the response match that initRiskResponseSpinner already made, against the list
        // it has just rebuilt.
        if (riskTypes.get(selectRiskTypeIndex).equalsIgnoreCase("Opportunities") || riskTypes.get(selectRiskTypeIndex).equalsIgnoreCase("فرص")) {
            for (int i = 0; i < riskResponses.size(); i++) {
                if (DataManager.getInstance().getRiskOpportunitiesResponseValue(riskResponses.get(i)).equalsIgnoreCase(risk.getRiskResponse())) {
                    spinnerRiskResponse.setSelection(i + 1);
                    selectRiskResponseIndex = i;
                    break;
                }
            }
        } else {
            for (int i = 0; i < riskResponses.size(); i++) {
                if (DataManager.getInstance().getRiskResponseValue(riskResponses.get(i)).equalsIgnoreCase(risk.getRiskResponse())) {
                    spinnerRiskResponse.setSelection(i + 1);
                    selectRiskResponseIndex = i;
                    break;
                }
            }
        }

        // The status is matched by its mapped stored value, so a stored status that is the
        // left-out last entry of riskStatusesList matches nothing.
        for (int i = 0; i < riskStatus.size(); i++) {
            if (DataManager.getInstance().getRiskStatusValue(riskStatus.get(i)).equalsIgnoreCase(risk.getStatus())) {
                spinnerStatus.setSelection(i + 1);
                selectedStatusIndex = i;
                break;
            }
        }
        // The probability text is compared with the English words whatever the UI language. High,
        // medium and low map to positions 3, 2 and 1 and to indices 2, 1 and 0, which follows the
        // order of riskProbability.
        if (risk.getProbabilityText().equalsIgnoreCase("high")) {
            spinnerProbability.setSelection(3);
            spinnerProbability.setSelected(true);
            selectedProbabilityIndex = 2;
        } else if (risk.getProbabilityText().equalsIgnoreCase("medium")) {
            spinnerProbability.setSelection(2);
            spinnerProbability.setSelected(true);
            selectedProbabilityIndex = 1;
        } else if (risk.getProbabilityText().equalsIgnoreCase("low")) {
            spinnerProbability.setSelection(1);
            spinnerProbability.setSelected(true);
            selectedProbabilityIndex = 0;
        }
        // Only a stored attachment is loaded here, from its URL. Newly picked images are shown by
        // onActivityResult.
        if (risk.isHasAttachment()) {

            GlideApp.with(this).load(risk.getImageURL()).apply(new RequestOptions().centerCrop()).into(imageViewAttachment);
        }
    }

    /**
     * The highest of the three impacts wins. For example, cost low, time medium and scope low give
     * medium. Any text matching neither high nor medium gives low. Setting the text fires the
     * impact watcher, which recolours the indicator.
     */
    public void handleImpactValue(String costImpact, String timeImpact, String scopeImpact) {
        String low = ConfigManager.getInstance().getRiskImpact("low").getLanguageText();
        String medium = ConfigManager.getInstance().getRiskImpact("medium").getLanguageText();
        String high = ConfigManager.getInstance().getRiskImpact("high").getLanguageText();

        if (costImpact.equalsIgnoreCase(high) || scopeImpact.equalsIgnoreCase(high) || timeImpact.equalsIgnoreCase(high)) {
            editTextImpact.setText(high);
        } else if (costImpact.equalsIgnoreCase(medium) || scopeImpact.equalsIgnoreCase(medium) || timeImpact.equalsIgnoreCase(medium)) {
            editTextImpact.setText(medium);
        } else {
            editTextImpact.setText(low);
        }
    }

    /**
     * Status comes first: a risk status containing "trans" or the first Arabic text returns the
     * trans colour. One containing "close" or the second Arabic text returns the close colour.
     * Otherwise a three-by-three matrix of probability against impact picks a ConfigManager impact
     * colour.
     */
    public int getProbabilityImpactColor(String prob, String impactPos) {
        int close = ConfigManager.getInstance().getRiskClassification("close").getColor();
        int trans = ConfigManager.getInstance().getRiskClassification("trans").getColor();
        if (risk != null && risk.getStatus() != null && (risk.getStatus().toLowerCase().contains("trans") || risk.getStatus().toLowerCase().contains("محول"))) {
            return trans;
        }
        if (risk != null && risk.getStatus() != null && (risk.getStatus().toLowerCase().contains("close") || risk.getStatus().toLowerCase().contains("مغلق"))) {
            return close;
        }
        String low = ConfigManager.getInstance().getRiskImpact("low").getLanguageText();
        String medium = ConfigManager.getInstance().getRiskImpact("medium").getLanguageText();
        String high = ConfigManager.getInstance().getRiskImpact("high").getLanguageText();
        int lowColor = ConfigManager.getInstance().getRiskImpact("low").getColor();
        int mediumColor = ConfigManager.getInstance().getRiskImpact("medium").getColor();
        int highColor = ConfigManager.getInstance().getRiskImpact("high").getColor();

        // High probability gives the high colour with high or medium impact, and the medium colour
        // with low impact.
        if (prob.equalsIgnoreCase(high)) {
            if (impactPos.equalsIgnoreCase(high) || impactPos.equalsIgnoreCase(medium)) {
                return highColor;
            } else if (impactPos.equalsIgnoreCase(low)) {
                return mediumColor;
            }
        } else if (prob.equalsIgnoreCase(medium)) {
            if (impactPos.equalsIgnoreCase(high)) {
                return highColor;
            } else if (impactPos.equalsIgnoreCase(medium)) {
                return mediumColor;
            } else if (impactPos.equalsIgnoreCase(low)) {
                return lowColor;
            }
        } else if (prob.equalsIgnoreCase(low)) {
            if (impactPos.equalsIgnoreCase(high)) {
                return mediumColor;
            } else if (impactPos.equalsIgnoreCase(medium) || impactPos.equalsIgnoreCase(low)) {
                return lowColor;
            }
        }


        // Reached when probability or impact matches no label, for example an empty impact text.
        // In an Android colour int, 0 is fully transparent.
        return 0;
    }


    /**
     * The label is chosen by comparing the colour with each classification's colour in the order
     * trans, close, low, medium, high. The first equal one wins, and no match leaves the previous
     * label in place. The background is always set to the given colour.
     */
    private void handleStatusTextColor(int color) {
        Item closeClassification = ConfigManager.getInstance().getRiskClassification("close");
        Item transClassification = ConfigManager.getInstance().getRiskClassification("tran");
        Item lowClassification = ConfigManager.getInstance().getRiskClassification("low");
        Item mediumClassification = ConfigManager.getInstance().getRiskClassification("medium");
        Item highClassification = ConfigManager.getInstance().getRiskClassification("high");

        if (color == transClassification.getColor()) {
            textViewImpactProbabilityColor.setText(transClassification.getLanguageText());
        } else if (color == closeClassification.getColor()) {
            textViewImpactProbabilityColor.setText(closeClassification.getLanguageText());
        } else if (color == lowClassification.getColor()) {
            textViewImpactProbabilityColor.setText(lowClassification.getLanguageText());
        } else if (color == mediumClassification.getColor()) {
            textViewImpactProbabilityColor.setText(mediumClassification.getLanguageText());
        } else if (color == highClassification.getColor()) {
            textViewImpactProbabilityColor.setText(highClassification.getLanguageText());
        }
        linearLayoutImpactProbabilityColor.setBackgroundColor(color);
    }


    /**
     * Handles only AddRisk results. Success returns isLoadData = true to the caller, dismisses the
     * progress dialog and closes the screen. Failure dismisses the progress dialog and shows an
     * error toast.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DataToUIMessageEvent event) {
        // Other event tags are ignored, because this screen posts only AddRisk.
        if (event.getTag() == DataToUITags.AddRisk) {
            if (event.getResponseStatus() == ResponseStatus.Success) {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("isLoadData", true);
                setResult(Activity.RESULT_OK, returnIntent);
                if (dialog != null) {
                    dialog.dismiss();
                }
                finish();
            } else {
                if (dialog != null) {
                    dialog.dismiss();
                }
                Toast.makeText(this, getString(R.string.error_message), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Shows the risk matrix picture in the popup, choosing the Arabic drawable when Utilities
     * reports Arabic.
     */
    public void showMatrixImage(View view) {
        ImageView imageView = new ImageView(this);
        if (Utilities.isArabic())

            imageView.setImageResource(R.drawable.risk_matrix_ar);
        else
            imageView.setImageResource(R.drawable.risk_matrix);
        imagePreview(imageView);
    }

    /**
     * Closes the screen without a result, just like onBack.
     */
    public void onCancel(View view) {
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop means save results are handled only
        // while the activity is started.
        EventBus.getDefault().register(this);
    }


    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is passed through LocaleHelper.onAttach, so the strings and resources
        // this screen loads follow the locale it returns.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

}
