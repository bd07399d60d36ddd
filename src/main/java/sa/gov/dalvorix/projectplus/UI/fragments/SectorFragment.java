/*
 * Shows one sector as a summary card with its title, progress donut, owner, portfolio count,
 * project count and owner photo. newInstance stores an index in the arguments, and onResume looks
 * that index up in DataClient's sectorList on every resume, so the card is re-read each time the
 * page returns. Flags from ConfigManager decide which label and value pairs are filled and which
 * are hidden. Tapping the card records the sector in DataManager and posts its code on the default
 * EventBus.
 */
package sa.gov.dalvorix.projectplus.UI.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import org.greenrobot.eventbus.EventBus;

import sa.gov.dalvorix.projectplus.Data.ConfigManager;
import sa.gov.dalvorix.projectplus.Data.DataManager;
import sa.gov.dalvorix.projectplus.Data.Models.Item;
import sa.gov.dalvorix.projectplus.Data.Models.Sector;
import sa.gov.dalvorix.projectplus.Data.Remote.DataClient;
import sa.gov.dalvorix.projectplus.Data.SessionManager;
import sa.gov.dalvorix.projectplus.Helper.DonutProgress;
import sa.gov.dalvorix.projectplus.Helper.Utilities;
import sa.gov.dalvorix.projectplus.Helper.glide.GlideApp;
import sa.gov.dalvorix.projectplus.R;

public class SectorFragment extends Fragment implements View.OnClickListener {

    //UI Components
    TextView textViewSectorTitle,textViewManagerTitle,textViewManagerValue,textViewProjectsNumber,textViewProjectsCountLabel,textViewInitiativesText,textViewInitiativesValue;
    CircleImageView imageManagerAvatar;
    /**
     * Receives the sector progress as a string in setComponentsData.
     */
    DonutProgress donutProgressSector;
    ConstraintLayout container;

    //Data
    Sector sector;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sector, container, false);

        setMainUIComponents(view);
        // When Utilities.isArabic() is true, a 180-degree rotation about the Y axis mirrors the
        // whole page horizontally.
        if(Utilities.isArabic()){
            view.setRotationY(180);
        }

        return view;
    }

    /**
     * The position is an index into DataClient's sectorList and must be within its range when
     * onResume runs, or get throws IndexOutOfBoundsException.
     */
    public static SectorFragment newInstance(int sectorPosition){
        SectorFragment myFragment = new SectorFragment();
        Bundle args = new Bundle();
        args.putInt("position",sectorPosition);
        myFragment.setArguments(args);

        return myFragment;
    }
    @Override
    public void onAttach(Context context) {
        // Only delegates to the superclass.
        super.onAttach(context);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Binding here rather than in onCreateView re-reads the sector and config flags every time
        // the fragment resumes.
        setComponentsData();
    }

    private void setMainUIComponents(View view){

        //Setup All UI Components Here
        textViewSectorTitle = view.findViewById(R.id.textViewTitle);
        textViewManagerTitle = view.findViewById(R.id.textViewManagerTitle);
        // Despite the id name, setComponentsData puts the owner's display name in this view.
        textViewManagerValue = view.findViewById(R.id.textViewTotalProjects);
        textViewProjectsNumber = view.findViewById(R.id.textViewProjectsNumbers);
        textViewProjectsCountLabel = view.findViewById(R.id.textViewProjectsCountLabel);
        textViewInitiativesText = view.findViewById(R.id.textViewInitiativesText);
        textViewInitiativesValue = view.findViewById(R.id.textViewInitiativesNumbers);
        imageManagerAvatar = view.findViewById(R.id.imageManagerAvatar);
        donutProgressSector = view.findViewById(R.id.donutProgressSector);
        container = view.findViewById(R.id.container);
        // The whole card is clickable, and clicks go to this fragment's onClick.
        container.setOnClickListener(this);

    }

    private void setComponentsData(){

        //Setup The UI Components Data Here
        int arg = getArguments().getInt("position");
        sector = DataClient.getInstance(getActivity()).sectorList.get(arg);
        // String concatenation turns the value into text; for example, a progress of 45 becomes
        // "45".
        donutProgressSector.setDonut_progress(""+sector.getProgress());

        Item item = DataClient.getInstance(getActivity()).resourcesList.get(0);
        // A null name shows as an empty title instead of being passed to setText.
        textViewSectorTitle.setText(sector.getNameLanguageText() == null ? "" : sector.getNameLanguageText());

        // Each flag block fills a label and its value together, or sets both to GONE so no
        // half-empty row is left.
        if(ConfigManager.getInstance().isShowOwnerName()){

            // Shown only when the owner name flag is on; the same owner object also feeds the
            // photo URL below.
            textViewManagerValue.setText(sector.getOwner().getDisplayName());
            textViewManagerTitle.setText(sector.getTypeLanguageText());

        }else{
            textViewManagerValue.setVisibility(View.GONE);
            textViewManagerTitle.setVisibility(View.GONE);
        }

        if(ConfigManager.getInstance().isShowPortfoliosCount()){

            // The label comes from the configured portfolio level name rather than a fixed string.
            textViewInitiativesText.setText(ConfigManager.getInstance().getPortfolioLevelName());
            textViewInitiativesValue.setText(""+sector.getGroupsCount());
        }else{
            textViewInitiativesText.setVisibility(View.GONE);
            textViewInitiativesValue.setVisibility(View.GONE);
        }

        if(ConfigManager.getInstance().isShowProjectsCount()){

            // Only the number is set here; textViewProjectsCountLabel keeps its text from the
            // layout.
            textViewProjectsNumber.setText(""+sector.getProjectsCount());
        }else{
            textViewProjectsNumber.setVisibility(View.GONE);
            textViewProjectsCountLabel.setVisibility(View.GONE);
        }

        if(ConfigManager.getInstance().isShowOwnerPhoto()){
            // The image address is the session base URL and the owner photo path joined by one
            // "/", loaded by Glide into the avatar.
            GlideApp.with(getActivity())
                    .load(SessionManager.getInstance(getActivity()).getBaseUrl() + "/" + sector.getOwner().getPhoto())
                    .into(imageManagerAvatar);


        }else{
            imageManagerAvatar.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v) {

        // The sector is stored before posting, so a subscriber reacting to the code can read
        // DataManager.selectedSector.
        DataManager.getInstance().selectedSector = sector;
        // EventBus dispatches by the event's class, so subscribers receive the raw code object
        // rather than a message wrapper.
        EventBus.getDefault().post(sector.getCode());
    }
}
