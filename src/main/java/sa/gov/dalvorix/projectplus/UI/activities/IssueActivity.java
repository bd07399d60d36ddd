/*
 * Runs the form for adding, editing or viewing one issue of the selected project. onCreate binds
 * the views, and only when DataManager reports the project loaded does it fill the five spinners
 * and read an optional issue JSON extra. When that extra is present it is shown, and the form
 * switches to read-only view mode if the user is not the project manager or the status is not
 * active. Picked images are stored on the issue's attachment list as Base64 entries, by one of
 * several paths chosen by request code. onSave validates the form, sends a notification text and
 * submits the JSON through DataClient.addIssue; the outcome returns as an EventBus AddIssue event
 * that closes the screen or shows an error.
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
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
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

import sa.gov.dalvorix.projectplus.BaseApplication;
import sa.gov.dalvorix.projectplus.Data.ConfigManager;
import sa.gov.dalvorix.projectplus.Data.DataManager;
import sa.gov.dalvorix.projectplus.Data.Models.Attachment;
import sa.gov.dalvorix.projectplus.Data.Models.Issue;
import sa.gov.dalvorix.projectplus.Data.Models.Item;
import sa.gov.dalvorix.projectplus.Data.Models.Project;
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
 * Acts as its own date-picker callback through onDateSet and as the attachment action dialog's
 * listener through onActionClicked, so both dialogs report straight back into this instance's
 * fields.
 */
public class IssueActivity extends AppCompatActivity implements CalendarDatePickerDialogFragment.OnDateSetListener, ActionListDialogFragment.Listener
{

    /**
     * Spinner positions run one ahead of their backing lists: list index i is selected with
     * setSelection(i + 1) and read back as getSelectedItemPosition() - 1, and checkForm treats
     * position 0 or below as no choice.
     */
    MaterialSpinner spinnerAssignedTo, spinnerCategory, spinnerStatus, spinnerImpact, spinnerRaisedBy;
    EditText editTextResponseDate, editTextDescription, editTextTitle, editTextResponsePlan;
    LinearLayout linearLayoutImpactProbabilityColor;
    TextView textViewImpactProbabilityColor, textViewTitle;

    /**
     * Sized when the activity object is built, before onCreate runs, from DataManager's
     * selectedProject; with none selected it is empty, and onCreate fills no spinner. The
     * assigned-to and raised-by adapters both use this one array.
     */
    String[] displayNamesAssignTo = new String[DataManager.getInstance().selectedProject == null ? 0 : DataManager.getInstance().selectedProject.getUsers().size()];
    Project project;
    /**
     * Holds the issue parsed from the intent in update mode, or a fresh Issue otherwise; its
     * attachment list collects picks and deletions, and collectingData copies that list into the
     * issue that is sent.
     */
    Issue issue;

    /**
     * isUpdatingMode is set only when an issue arrives in the intent; isViewMode turns onPickDate
     * into a no-op and sends attachment taps to a preview.
     */
    boolean isUpdatingMode = false, isViewMode = false;
    Button buttonSave;
    AlertDialog dialog;

    /**
     * PICK_IMAGE_ID marks a pick that adds an attachment, while a replacement pick uses request
     * code 1, the dialog's action number; onActivityResult tells the two apart by these codes.
     */
    private final static int PERMISSION_REQUEST_CODE = 100, PICK_IMAGE_ID = 200;

    /**
     * Written by the spinner listeners and by populateData; a listener that receives position -1
     * puts its spinner back on the stored index plus one.
     */
    private int selectAssignedToIndex = 0, selectRaisedByIndex = 0;

    /**
     * Category, status and impact lists hold display texts in DataClient order, so entry i sits at
     * spinner position i + 1.
     */
    ArrayList<String> issueCategories = new ArrayList<>();
    private int selectCategoryIndex = 0;

    ArrayList<String> issueStatus = new ArrayList<>();
    private int selectedStatusIndex = 0;

    ArrayList<String> issueImpact = new ArrayList<>();
    private int selectedImpactIndex = 0;


    ImageView imageViewAttachment, imageViewBack;
    /**
     * Becomes true once an image is picked in this session and false again after the remove
     * action; imageBitmap keeps the last picked image, which the add and change paths encode to
     * Base64.
     */
    boolean hasAttachment = false;
    Bitmap imageBitmap = null;

    /**
     * Views are bound first because setComponentsData writes into them; the spinners and the
     * intent's issue are loaded only when the required project is present, otherwise the form
     * stays empty.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_issue);

        setupMainUIComponent();

        if (DataManager.getInstance().isRequiredProjectLoaded())
        {
            project = DataManager.getInstance().selectedProject;
            setComponentsData();

        }
    }

    /**
     * Wraps the base context through LocaleHelper before any resource lookup, so strings and
     * layouts resolve in the app's chosen language.
     */
    @Override
    protected void attachBaseContext(Context newBase)
    {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));

    }

    /**
     * The subscriber is registered only from onStart to onStop, so an AddIssue result posted while
     * the activity is stopped is not delivered to it.
     */
    @Override
    protected void onStart()
    {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop()
    {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * Closes without calling setResult, so the caller receives the default cancelled result.
     */
    public void onCancel(View view)
    {
        finish();
    }

    /**
     * Binds every view field, hides the toolbar's up arrow and prefills the response date with
     * today; for an existing issue, populateData later overwrites that date.
     */
    void setupMainUIComponent()
    {

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        spinnerAssignedTo = findViewById(R.id.spinnerAssignedTo);
        spinnerCategory = findViewById(R.id.spinnerCategory);
        spinnerStatus = findViewById(R.id.spinnerStatus);
        spinnerImpact = findViewById(R.id.spinnerImpact);
        editTextResponseDate = findViewById(R.id.editTextResponseDate);
        editTextDescription = findViewById(R.id.editTextDescription);
        editTextTitle = findViewById(R.id.editTextIssueTitle);
        spinnerRaisedBy = findViewById(R.id.spinnerRaisedBy);
        editTextResponsePlan = findViewById(R.id.editTextResponsePlan);
        linearLayoutImpactProbabilityColor = findViewById(R.id.linearLayoutImpactProbabilityColor);
        textViewImpactProbabilityColor = findViewById(R.id.textViewImpactProbabilityColor);

        buttonSave = findViewById(R.id.buttonSave);
        textViewTitle = findViewById(R.id.textViewTitle);

        imageViewAttachment = findViewById(R.id.imageViewAttachment);

        // The dd-MM-yyyy pattern with Locale.UK gives the dash-separated day, month and year text
        // that onPickDate splits and parses as integers.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.UK);
        String strDate = simpleDateFormat.format(new Date());

        editTextResponseDate.setText(strDate);
        handleSpinnersDirections();

    }

    /**
     * Only the five spinners are switched to right-to-left here; every other view keeps its layout
     * direction.
     */
    private void handleSpinnersDirections()
    {
        if (Utilities.isArabic())
        {
            spinnerAssignedTo.setRtl();
            spinnerCategory.setRtl();
            spinnerImpact.setRtl();
            spinnerStatus.setRtl();
            spinnerRaisedBy.setRtl();
        }
    }

    /**
     * Spinners are disabled, while the text fields only lose focus and click handling, so their
     * text stays visible but cannot be edited.
     */
    private void disableViews()
    {
        spinnerAssignedTo.setEnabled(false);
        spinnerCategory.setEnabled(false);
        spinnerImpact.setEnabled(false);
        spinnerStatus.setEnabled(false);
        spinnerRaisedBy.setEnabled(false);
        editTextResponseDate.setFocusable(false);
        editTextResponseDate.setClickable(false);
        editTextDescription.setFocusable(false);
        editTextTitle.setFocusable(false);
        editTextResponsePlan.setFocusable(false);
    }

    /**
     * The five spinners are filled before the intent is read, because populateData searches their
     * backing lists to find each stored value's position.
     */
    void setComponentsData()
    {

        initAssignedToSpinner();
        initRaisedBySpinner();
        initCategorySpinner();
        initIssueImpact();
        initIssueStatus();

        // The extra is a Gson JSON string of Issue; handleAttachment runs before populateData,
        // which relies on isHasAttachment and getImageURL.
        if (getIntent().getExtras() != null && getIntent().getExtras().get("issue") != null)
        {
            String strIssue = getIntent().getExtras().getString("issue");
            issue = new Gson().fromJson(strIssue, Issue.class);
            issue.handleAttachment();
            populateData(issue);

            isUpdatingMode = true;
        }

        if (isUpdatingMode)
        {
            textViewTitle.setText(getString(R.string.update_issue));
        } else
        {
            textViewTitle.setText(getString(R.string.add_issue));
        }

        // Either check alone switches to view mode: a user who is not the project manager, or an
        // issue whose English status text lacks active, gets a dimmed, disabled save button and
        // locked fields.
        if (issue != null)
        {
            if (!project.isManager())
            {
                buttonSave.setEnabled(false);
                buttonSave.setAlpha(0.5f);
                disableViews();
                isViewMode = true;
            }

            if (!issue.getStatusItem().getEnglish().toLowerCase().contains("active"))
            {
                buttonSave.setEnabled(false);
                buttonSave.setAlpha(0.5f);
                disableViews();
                isViewMode = true;
            }


        } else
        {
            // A new issue starts as an empty object, so the status listener, the attachment
            // methods and collectingData have an issue to work on.
            issue = new Issue();
        }

    }

    public void onBack(View view)
    {
        finish();
    }

    /**
     * Fills the shared name array from the selected project's users in list order, so array index
     * i is user i; collectingData relies on this to read user i back from the same project list.
     */
    void initAssignedToSpinner()
    {

        for (int i = 0; i < DataManager.getInstance().selectedProject.getUsers().size(); i++)
        {
            User user = DataManager.getInstance().selectedProject.getUsers().get(i);
            displayNamesAssignTo[i] = user.getDisplayName();
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_item, displayNamesAssignTo);
        adapter.setDropDownViewResource(R.layout.spinner_item);
        spinnerAssignedTo.setAdapter(adapter);
        // Position 1 is the first user; the loop below then moves the choice to the signed-in
        // user's entry if a display name matches case-insensitively.
        spinnerAssignedTo.setSelection(1);

        spinnerAssignedTo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {

                // A position of -1 returns the spinner to the last stored choice; any other
                // position is stored unchanged.
                if (position == -1)
                {
                    spinnerAssignedTo.setSelection(selectAssignedToIndex + 1);
                } else
                {
                    selectAssignedToIndex = position;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {

            }
        });

        // The signed-in user is found in the project by username, but the match below compares
        // display names, so the first user sharing that name is chosen.
        User userProject = project.getUser(SessionManager.getInstance(this).getUser().getUsername());

        for (int i = 0; i < displayNamesAssignTo.length; i++)
        {
            if (displayNamesAssignTo[i].equalsIgnoreCase(userProject.getDisplayName()))
            {
                spinnerAssignedTo.setSelection(i + 1);
                selectAssignedToIndex = i;
                break;
            }
        }

    }

    /**
     * Refills the same array as initAssignedToSpinner with the same names, then returns early when
     * the project has no users, leaving the raised-by spinner without an adapter.
     */
    void initRaisedBySpinner()
    {

        for (int i = 0; i < DataManager.getInstance().selectedProject.getUsers().size(); i++)
        {
            User user = DataManager.getInstance().selectedProject.getUsers().get(i);
            displayNamesAssignTo[i] = user.getDisplayName();
        }

        if (displayNamesAssignTo.length == 0)
        {
            return;
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_item, displayNamesAssignTo);
        adapter.setDropDownViewResource(R.layout.spinner_item);
        spinnerRaisedBy.setAdapter(adapter);
        spinnerRaisedBy.setSelection(1);

        spinnerRaisedBy.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {

                if (position == -1)
                {
                    spinnerRaisedBy.setSelection(selectRaisedByIndex + 1);
                } else
                {
                    selectRaisedByIndex = position;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {

            }
        });

        // Defaults raised-by to the signed-in user the same way as assigned-to; populateData may
        // later replace it with the issue's stored raiser.
        User userProject = project.getUser(SessionManager.getInstance(this).getUser().getUsername());

        for (int i = 0; i < displayNamesAssignTo.length; i++)
        {
            if (displayNamesAssignTo[i].equalsIgnoreCase(userProject.getDisplayName()))
            {
                spinnerRaisedBy.setSelection(i + 1);
                selectRaisedByIndex = i;
                break;
            }
        }

    }

    /**
     * Category texts come from DataClient's issueCategoriesList in each item's language text, and
     * DataManager.getIssueCategoryValue later turns a text back into the stored value.
     */
    void initCategorySpinner()
    {

        for (Item item : DataClient.getInstance(this).issueCategoriesList)
        {
            issueCategories.add(item.getLanguageText());
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_item, issueCategories);
        adapter.setDropDownViewResource(R.layout.spinner_item);
        spinnerCategory.setAdapter(adapter);
        // Position 1, the first category, is the default until populateData or the user changes
        // it.
        spinnerCategory.setSelection(1);

        spinnerCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {

                if (position == -1)
                {
                    spinnerCategory.setSelection(selectCategoryIndex + 1);
                } else
                {
                    selectCategoryIndex = position;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {

            }
        });

    }

    /**
     * Unlike the other listeners, a status choice writes the mapped status value straight into
     * issue and redraws the colour badge, because getImpactColor reads that status.
     */
    void initIssueStatus()
    {
        for (Item item : DataClient.getInstance(this).issueStatusesList)
        {
            issueStatus.add(item.getLanguageText());
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_item, issueStatus);
        adapter.setDropDownViewResource(R.layout.spinner_item);
        spinnerStatus.setAdapter(adapter);
        spinnerStatus.setSelection(1);

        spinnerStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {

                if (position == -1)
                {
                    spinnerStatus.setSelection(selectedStatusIndex + 1);
                } else
                {
                    selectedStatusIndex = position;

                    //Handle Colors
                    issue.setStatus(DataManager.getInstance().getIssueStatusValue(issueStatus.get(spinnerStatus.getSelectedItemPosition() - 1)));
                    // The colour comes from the impact entry at selectedImpactIndex, so an active
                    // status shows that priority's colour and any other status shows the close
                    // colour.
                    int color = getImpactColor(issueImpact.get(selectedImpactIndex));
                    handleStatusTextColor(color);

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {

            }
        });
    }

    /**
     * Impact texts come from issuePrioritiesList, and the listener redraws the colour badge after
     * each choice.
     */
    void initIssueImpact()
    {
        for (Item item : DataClient.getInstance(this).issuePrioritiesList)
        {
            issueImpact.add(item.getLanguageText());
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_item, issueImpact);
        adapter.setDropDownViewResource(R.layout.spinner_item);
        spinnerImpact.setAdapter(adapter);
        spinnerImpact.setSelection(1);

        spinnerImpact.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {

                if (position == -1)
                {
                    spinnerImpact.setSelection(selectedImpactIndex + 1);
                } else
                {

                    selectedImpactIndex = position;
                    //Handle Colors
                    int color = getImpactColor(issueImpact.get(selectedImpactIndex));
                    handleStatusTextColor(color);

                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {

            }
        });

    }

    /**
     * Preselects the picker with the date already in the field. Example: field text with day 5 and
     * month 3 gives day 5 and month 3, and the month is passed as 2.
     */
    public void onPickDate(View view)
    {
        if (isViewMode)
        {
            return;
        }

        // The text must hold three dash-separated integers; any other shape makes the array index
        // or parseInt throw.
        String dataPicked[] = editTextResponseDate.getText().toString().split("-");
        int day = Integer.parseInt(dataPicked[0]);
        int month = Integer.parseInt(dataPicked[1]);
        int year = Integer.parseInt(dataPicked[2]);

        // the picker uses zero-based months
        CalendarDatePickerDialogFragment cdp = new CalendarDatePickerDialogFragment()
                .setOnDateSetListener(this)
                .setFirstDayOfWeek(Calendar.SUNDAY)
                .setPreselectedDate(year, month - 1, day)
                .setDoneText(getString(R.string.done))
                .setCancelText(getString(R.string.cancel))
                .setThemeDark();
        cdp.show(getSupportFragmentManager(), "FRAG_TAG_DATE_PICKER");

        Utilities.hideSoftKeyboard(this);
    }

    /**
     * Writes the date back without zero padding, so dayOfMonth 5 and monthOfYear 2 give 5-3
     * followed by the year; onPickDate's parseInt still reads this form.
     */
    @Override
    public void onDateSet(CalendarDatePickerDialogFragment dialog, int year, int monthOfYear, int dayOfMonth)
    {
        editTextResponseDate.setText(dayOfMonth + "-" + (monthOfYear + 1) + "-" + year);

    }

    /**
     * Shows the view's current drawable full screen on black, and a tap on the image closes it;
     * whatever the view holds, including the placeholder, is what appears.
     */
    public void imagePreview(ImageView imageView)
    {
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
     * Branches in order: missing permissions are requested and nothing else happens; in view mode
     * a stored attachment is previewed; when editable, a stored attachment or an image picked this
     * session opens the action dialog; otherwise the picker opens for a new image.
     */
    public void onImagePicker(View view)
    {

        if (checkPermission())
        {
            if (isViewMode && issue.isHasAttachment())
            {
                //Preview Image in Popup
                imagePreview(this.imageViewAttachment);
            } else if (!isViewMode && issue.isHasAttachment())
            {
                //Open Dialog
                DialogFragment fragment = new ActionListDialogFragment();
                fragment.show(getSupportFragmentManager(), "ActionListDialogFragment");
            } else if (hasAttachment)
            {
                //Open Dialog
                DialogFragment fragment = new ActionListDialogFragment();
                fragment.show(getSupportFragmentManager(), "ActionListDialogFragment");
            } else if (!issue.isHasAttachment())
            {
                startActivityForResult(ImagePicker.getPickImageIntent(this), PICK_IMAGE_ID);
            }
        } else
        {
            requestReadAndWritePermissions();
        }


    }

    /**
     * Requests storage read, storage write and camera together under PERMISSION_REQUEST_CODE, the
     * same three that checkPermission requires.
     */
    private void requestReadAndWritePermissions()
    {
        String[] permissionArrays = new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA};
        ActivityCompat.requestPermissions(this, permissionArrays, PERMISSION_REQUEST_CODE);
    }

    /**
     * True only when all three permissions are granted; one denied permission sends onImagePicker
     * to the request path.
     */
    private boolean checkPermission()
    {

        int result = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        int result1 = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int result2 = ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        return result == PackageManager.PERMISSION_GRANTED && result1 == PackageManager.PERMISSION_GRANTED && result2 == PackageManager.PERMISSION_GRANTED;

    }


    /**
     * Request code 1 is a replacement started by onActionClicked for an issue with a stored
     * attachment, and it goes to changeAttachment; PICK_IMAGE_ID adds a new attachment; other
     * codes go to the superclass. A result other than RESULT_OK leaves the issue untouched.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch (requestCode)
        {
            case 1:
                if (resultCode == RESULT_OK)
                {
                    hasAttachment = true;
                    imageBitmap = ImagePicker.getImageFromResult(this, resultCode, data);
                    GlideApp.with(this).asBitmap().apply(new RequestOptions().centerCrop()).load(imageBitmap).into(imageViewAttachment);

                    changeAttachment();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
            case PICK_IMAGE_ID:
                if (resultCode == RESULT_OK)
                {
                    hasAttachment = true;
                    imageBitmap = ImagePicker.getImageFromResult(this, resultCode, data);
                    GlideApp.with(this).asBitmap().apply(new RequestOptions().centerCrop()).load(imageBitmap).into(imageViewAttachment);

                    addNewAttachment();
                }
                break;
        }
    }

    /**
     * Action 0 previews the image, action 1 picks a replacement or new image, and action 2 removes
     * it.
     */
    @Override
    public void onActionClicked(int action)
    {
        Log.d("MHD", "onActionClicked: " + action);
        switch (action)
        {
            case 0:
                viewAttachment();
                break;
            case 1:
                // The action number 1 becomes the request code when the issue has a stored
                // attachment, so the result reaches changeAttachment; otherwise PICK_IMAGE_ID
                // routes it to addNewAttachment.
                if (issue.isHasAttachment())
                {
                    startActivityForResult(ImagePicker.getPickImageIntent(this), action);
                } else
                {
                    startActivityForResult(ImagePicker.getPickImageIntent(this), PICK_IMAGE_ID);
                }
                break;
            // hasAttachment is cleared first, so onImagePicker no longer counts a picked image as
            // present when choosing between the dialog and the picker.
            case 2:
                hasAttachment = false;
                removeAttachment();
                break;
        }
    }

    private void viewAttachment()
    {
        imagePreview(this.imageViewAttachment);
    }

    /**
     * Replaces rather than stacks: when the list has any entry, the last one is removed before the
     * new Base64 attachment with a random UUID is appended. Example: picking twice on a new issue
     * leaves one entry, the second image.
     */
    private void addNewAttachment()
    {
        if (hasAttachment)
        {
            if (issue.getAttachments().size() > 0)
            {
                issue.getAttachments().remove(issue.getAttachments().size() - 1);
            }

            Attachment attachment = new Attachment(Utilities.convertImageToBase64(imageBitmap), UUID.randomUUID().toString(), false);
            issue.getAttachments().add(attachment);
        }

    }

    /**
     * The old attachment stays in the list, flagged deleted, and the new image is added after it.
     * An image picked by an earlier replace (the last entry, with no download URL yet) is dropped
     * first, so only the last pick is sent.
     */
    private void changeAttachment()
    {
        if (hasAttachment)
        {
            issue.getAttachment().setIsDeleted(true); // to set previous one deleted
            if (issue.getAttachments().get(issue.getAttachments().size() - 1).getAttachmentDownloadURL() == null)
            {
                issue.getAttachments().remove(issue.getAttachments().size() - 1);
            }

            Attachment attachment = new Attachment(Utilities.convertImageToBase64(imageBitmap), UUID.randomUUID().toString(), false);
            issue.getAttachments().add(attachment);
            Log.d("Mhd", "changeAttachment: ");
        }
    }

    /**
     * Resets the view to the placeholder and, if the issue has a stored attachment, keeps that
     * attachment in the list but flags it deleted.
     */
    private void removeAttachment()
    {
        this.imageViewAttachment.setImageResource(R.drawable.select_image_placeholder);
        if (issue.getAttachment() != null)
        {
            issue.getAttachment().setIsDeleted(true);
        }
        // A locally picked image (new, or replacing the issue's own) is the last entry, with no
        // download URL yet, and it is removed.
        if (issue.getAttachments().size() > 0 && issue.getAttachments().get(issue.getAttachments().size() - 1).getAttachmentDownloadURL() == null)
        {
            issue.getAttachments().remove(issue.getAttachments().size() - 1);
        }
    }

    /**
     * Builds the request from the form rather than from issue: a fresh Issue gets the field texts
     * and the spinner values mapped through DataManager. Gson turns it into JSON, AssignedTo is
     * added as the chosen user's username, and the result is wrapped with projectUID under the key
     * issue. Returns null if building the JSON fails.
     */
    private JSONObject collectingData()
    {

        Issue issue = new Issue();
        issue.setTitle(editTextTitle.getText().toString());
        issue.setDescription(editTextDescription.getText().toString());
        issue.setResponsePlan(editTextResponsePlan.getText().toString());
        issue.setCategory(DataManager.getInstance().getIssueCategoryValue(issueCategories.get(spinnerCategory.getSelectedItemPosition() - 1)));
        issue.setPriority(DataManager.getInstance().getIssuePriorityValue(issueImpact.get(spinnerImpact.getSelectedItemPosition() - 1)));
        issue.setStatus(DataManager.getInstance().getIssueStatusValue(issueStatus.get(spinnerStatus.getSelectedItemPosition() - 1)));
        // Raised-by is sent as the user's display name, while AssignedTo below is the username;
        // both index the project's user list with the spinner position minus one.
        issue.setRaisedBy(DataManager.getInstance().selectedProject.getUsers().get(spinnerRaisedBy.getSelectedItemPosition() - 1).getDisplayName());
        issue.setResponseDate(Utilities.arabicToDecimal(editTextResponseDate.getText().toString()));
        // ID and UniqueID are copied only when editing; for a new issue they stay unset, and
        // onSave uses that to choose the new-issue message.
        if (isUpdatingMode)
        {
            issue.setID(this.issue.getID());
            issue.setUniqueID(this.issue.getUniqueID());
        }
        // The attachment list, with its added entries and deleted-flagged entries, comes from the
        // activity's issue, because the fresh object has none.
        issue.setAttachments(this.issue.getAttachments());

        Gson gson = new Gson();
        String json = gson.toJson(issue, Issue.class);

        try
        {
            JSONObject issueObject = new JSONObject(json);
            issueObject.put("AssignedTo", DataManager.getInstance().selectedProject.getUsers().get(spinnerAssignedTo.getSelectedItemPosition() - 1).getUsername());

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("projectUID", project.getProjectUID());
            jsonObject.put("issue", issueObject);

            return jsonObject;


        } catch (JSONException e)
        {
            e.printStackTrace();

            return null;
        }

    }


    /**
     * Validation runs first and nothing is sent if it fails; after that the loading dialog stays
     * up until onMessageEvent dismisses it on the AddIssue result.
     */
    public void onSave(View view)
    {

        if (!checkForm())
        {
            return;
        }
        dialog = new SpotsDialog(this, getString(R.string.loading_please_wait));
        dialog.show();
        String fullName = SessionManager.getInstance(this).getUser().getDisplayName();
        String username = SessionManager.getInstance(this).getUser().getUsername();

        JSONObject jsonObject = collectingData();
        // When the issue JSON lacks UniqueID, getString throws and the catch skips the Status
        // read, so uniqueId stays null and status stays empty.
        String uniqueId = null;
        String status = "";

        try
        {
            uniqueId = jsonObject.getJSONObject("issue").getString("UniqueID");
            status = jsonObject.getJSONObject("issue").getString("Status");

        } catch (JSONException e)
        {
            e.printStackTrace();
        }

        // No UniqueID means a new issue. Otherwise a status containing close, or the Arabic
        // literal, sends the closed message, and any other status sends the modified message. Each
        // message joins the full name, the configured notification text and the project's English
        // name with spaces.
        if (uniqueId == null)
        {
            String msg = fullName + " " + DataManager.getInstance().getNotificationMessage("NewIssueAddedAlert") + " " + project.getProjectNameEn();
            APIClient.getInstance(this).sendTextMessage(msg, username, fullName, project);
        } else
        {
            if (status.toLowerCase().contains("close") || status.toLowerCase().contains("مغلق"))
            {
                String msg = fullName + " " + DataManager.getInstance().getNotificationMessage("IssueClosedAlert") + " " + project.getProjectNameEn();
                APIClient.getInstance(this).sendTextMessage(msg, username, fullName, project);
            } else
            {
                String msg = fullName + " " + DataManager.getInstance().getNotificationMessage("IssueModifiedAlert") + " " + project.getProjectNameEn();
                APIClient.getInstance(this).sendTextMessage(msg, username, fullName, project);
            }
        }

        // The text message and the save request are sent independently; only the addIssue outcome
        // comes back, through EventBus.
        DataClient.getInstance(this).addIssue(jsonObject.toString());

    }

    /**
     * Checks the fields in screen order and stops at the first failure, so each attempt sets only
     * one error marker; raised-by is not checked here.
     */
    private boolean checkForm()
    {

        if (editTextTitle.getText().toString().trim().isEmpty())
        {
            editTextTitle.setError(getString(R.string.field_is_required));
            return false;
        }

        if (editTextDescription.getText().toString().trim().isEmpty())
        {
            editTextDescription.setError(getString(R.string.field_is_required));
            return false;
        }

        if (editTextResponsePlan.getText().toString().trim().isEmpty())
        {
            editTextResponsePlan.setError(getString(R.string.field_is_required));
            return false;
        }

        if (spinnerAssignedTo.getSelectedItemPosition() <= 0)
        {
            spinnerAssignedTo.setError(getString(R.string.field_is_required));
            return false;
        }

        if (spinnerCategory.getSelectedItemPosition() <= 0)
        {
            spinnerCategory.setError(getString(R.string.field_is_required));
            return false;
        }

        if (spinnerStatus.getSelectedItemPosition() <= 0)
        {
            spinnerStatus.setError(getString(R.string.field_is_required));
            return false;
        }

        if (spinnerImpact.getSelectedItemPosition() <= 0)
        {
            spinnerImpact.setError(getString(R.string.field_is_required));
            return false;
        }

        return true;

    }

    /**
     * Fills the form from an existing issue. Assigned-to is matched by the stored user's display
     * name. The stored raiser is looked up through project.getUser, and an empty value falls back
     * to the signed-in user. Category, status and priority are matched by mapping each list text
     * through DataManager and comparing it case-insensitively with the stored value; with no match
     * the default stays selected.
     */
    private void populateData(Issue issue)
    {

        editTextTitle.setText(issue.getTitle());
        editTextDescription.setText(issue.getDescription());
        editTextResponsePlan.setText(issue.getResponsePlan());
        editTextResponseDate.setText(issue.getResponseDateDashed());

        if (issue.getAssignedTo() != null)
        {
            for (int i = 0; i < displayNamesAssignTo.length; i++)
            {
                if (displayNamesAssignTo[i].equalsIgnoreCase(issue.getAssignedTo().getDisplayName()))
                {
                    spinnerAssignedTo.setSelection(i + 1);
                    selectAssignedToIndex = i;
                    break;
                }
            }
        }

        if (issue.getRaisedBy() != null && !issue.getRaisedBy().isEmpty())
        {
            User user = project.getUser(issue.getRaisedBy());

            for (int i = 0; i < displayNamesAssignTo.length; i++)
            {
                if (displayNamesAssignTo[i].equalsIgnoreCase(user.getDisplayName()))
                {
                    spinnerRaisedBy.setSelection(i + 1);
                    selectRaisedByIndex = i;
                    break;
                }
            }
        } else
        {
            User userProject = project.getUser(SessionManager.getInstance(this).getUser().getUsername());
            for (int i = 0; i < displayNamesAssignTo.length; i++)
            {
                if (displayNamesAssignTo[i].equalsIgnoreCase(userProject.getDisplayName()))
                {
                    spinnerRaisedBy.setSelection(i + 1);
                    selectRaisedByIndex = i;
                    break;
                }
            }
        }

        for (int i = 0; i < issueCategories.size(); i++)
        {
            if (DataManager.getInstance().getIssueCategoryValue(issueCategories.get(i)).equalsIgnoreCase(issue.getCategory()))
            {
                spinnerCategory.setSelection(i + 1);
                selectCategoryIndex = i;
                break;
            }
        }

        for (int i = 0; i < issueStatus.size(); i++)
        {
            if (DataManager.getInstance().getIssueStatusValue(issueStatus.get(i)).equalsIgnoreCase(issue.getStatus()))
            {
                spinnerStatus.setSelection(i + 1);
                selectedStatusIndex = i;
                break;
            }
        }

        for (int i = 0; i < issueImpact.size(); i++)
        {
            if (DataManager.getInstance().getIssuePriorityValue(issueImpact.get(i)).equalsIgnoreCase(issue.getPriority()))
            {
                spinnerImpact.setSelection(i + 1);
                selectedImpactIndex = i;
                break;
            }

        }

        // Assigned-to and category are selected a second time after the other spinners; these
        // repeats set the same positions and leave the stored indexes unchanged.
        for (int i = 0; i < displayNamesAssignTo.length; i++)
        {
            if (issue.getAssignedTo() != null && displayNamesAssignTo[i].equalsIgnoreCase(issue.getAssignedTo().getDisplayName()))
            {
                spinnerAssignedTo.setSelection(i + 1);
                break;
            }
        }

        for (int i = 0; i < issueCategories.size(); i++)
        {
            if (DataManager.getInstance().getIssueCategoryValue(issueCategories.get(i)).equalsIgnoreCase(issue.getCategory()))
            {
                spinnerCategory.setSelection(i + 1);
                break;
            }
        }

        // A stored attachment is loaded from its image URL, centre-cropped, into the attachment
        // view.
        if (issue.isHasAttachment())
        {
            GlideApp.with(this).load(issue.getImageURL()).apply(new RequestOptions().centerCrop()).into(imageViewAttachment);
        }


    }

    /**
     * Runs on the main thread and reacts only to AddIssue events. On success it returns RESULT_OK
     * with isLoadData set to true, then closes. On failure it dismisses the loading dialog and
     * shows an error toast, leaving the form open for another try.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DataToUIMessageEvent event)
    {
        if (event.getTag() == DataToUITags.AddIssue)
        {
            if (event.getResponseStatus() == ResponseStatus.Success)
            {
                Intent intent = new Intent();
                intent.putExtra("isLoadData", true);
                setResult(Activity.RESULT_OK, intent);
                dialog.dismiss();
                finish();
            } else
            {
                dialog.dismiss();
                Toast.makeText(this, getString(R.string.error_message), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Returns the close classification colour unless the issue's English status text is active; in
     * that case it returns the colour configured for the given priority text in lower case.
     * Example: an active status with priority High looks up high.
     */
    public int getImpactColor(String priority)
    {

        int color = ConfigManager.getInstance().getIssueMyClassification("close").getColor();

        if (issue != null && issue.getStatus() != null && issue.getStatusItem().getEnglish().toLowerCase().equalsIgnoreCase("active"))
        {
            color = ConfigManager.getInstance().getIssuePriority(priority.toLowerCase()).getColor();
        }

        return color;

    }

    /**
     * Scans every classification item and, for each whose colour equals the given one, sets the
     * label and the background. With no match the badge keeps its previous look, and with several
     * matches the last one's text remains.
     */
    private void handleStatusTextColor(int color)
    {
        for (Item item : DataClient.getInstance(BaseApplication.getInstance()).myIssueClassificationsList)
        {
            if (color == item.getColor())
            {
                textViewImpactProbabilityColor.setText(item.getLanguageText());
                linearLayoutImpactProbabilityColor.setBackgroundColor(color);
            }
        }
    }


}
