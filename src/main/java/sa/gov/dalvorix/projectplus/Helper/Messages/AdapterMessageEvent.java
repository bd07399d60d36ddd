package sa.gov.dalvorix.projectplus.Helper.Messages;

import sa.gov.dalvorix.projectplus.Helper.AdapterTag;

/**
 * Posted by an adapter when a row is tapped: the row's position, the list it belongs to and,
 * for project rows, the project's UID.
 */
public class AdapterMessageEvent {
    private int position;
    private int id;
    private AdapterTag adapterTag;
    private String projectUID;

    public AdapterMessageEvent(int position, int id, AdapterTag adapterTag) {
        this.position = position;
        this.id = id;
        this.adapterTag = adapterTag;
    }

    public int getPosition() {
        return position;
    }

    public AdapterTag getAdapterTag() {
        return adapterTag;
    }

    public String getProjectUID() {
        return projectUID;
    }

    public void setProjectUID(String projectUID) {
        this.projectUID = projectUID;
    }
}
