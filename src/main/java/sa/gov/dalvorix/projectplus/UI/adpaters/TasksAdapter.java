/*
 * Shows tasks as rows of the task_item layout, each with a status strip coloured from the deadline
 * and the completion, and lets the completion be edited in the row. The plus and minus buttons and
 * typed text all go through the holder's percentageCounter and write the result into the same Task
 * object in taskList, so a caller reading getTaskList sees the edited values. Each bind first
 * removes the previous typing watcher, then sets the text, then adds a new watcher; if this order
 * changed, setting the initial text would run the parse-and-store logic of the old binding.
 */
package sa.gov.dalvorix.projectplus.UI.adpaters;

import android.graphics.Color;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;

import sa.gov.dalvorix.projectplus.BaseApplication;
import sa.gov.dalvorix.projectplus.Data.Models.Task;
import sa.gov.dalvorix.projectplus.R;

/**
 * List adapter for tasks whose completion percentage can be changed in place with plus and minus
 * buttons or by typing it.
 */
public class TasksAdapter extends RecyclerView.Adapter<TasksAdapter.MyViewHolder> {

    /**
     * Changed in place by the row listeners; getTaskList returns this same list rather than a
     * copy.
     */
    private List<Task> taskList;

    public List<Task> getTaskList() {
        return taskList;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView taskTitle,taskStartDate,taskEndDate,taskPlus,taskMinus;
        public EditText editTextCompletedPercentage;
        public View viewTaskStatus;
        /**
         * Working copy of the bound task's percentage, kept in step with the task by the buttons
         * and by typing.
         */
        int percentageCounter = 0;
        /**
         * The typing watcher of the current binding; a reused row drops it before it is bound again.
         */
        TextWatcher percentageWatcher;




        public MyViewHolder(View view) {
            super(view);
            taskTitle = (TextView) view.findViewById(R.id.textViewTaskTitle);
            taskStartDate = (TextView) view.findViewById(R.id.textViewTaskStartDate);
            taskEndDate = (TextView) view.findViewById(R.id.textViewTaskEndDate);
            // Despite its id name, this is the editable percentage field.
            editTextCompletedPercentage = (EditText) view.findViewById(R.id.textViewCompletedPercentage);
            viewTaskStatus = view.findViewById(R.id.viewTaskStatus);
            taskPlus = (TextView) view.findViewById(R.id.TaskPlus);
            taskMinus = (TextView) view.findViewById(R.id.TaskMinus);
        }
    }


    public TasksAdapter(List<Task> taskList) {
        this.taskList = taskList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.task_item, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        //Task Object
        Task task = taskList.get(position);

        //Fill The View Elements
        holder.taskTitle.setText(task.getTitle());
        holder.taskStartDate.setText(task.getStartDate());
        holder.taskEndDate.setText(task.getFinishDate());
        // Removing the watcher before setText means that showing the bound value does not count as
        // a user edit.
        holder.editTextCompletedPercentage.removeTextChangedListener(holder.percentageWatcher);
        // For example, a task at 40 shows "40%"; the watcher strips the sign before parsing.
        holder.editTextCompletedPercentage.setText(task.getPercentComplete() + "%");
        // Resets the counter so that the buttons start from the bound task's value and not from
        // the row's previous task.
        holder.percentageCounter = task.getPercentComplete();

        // Overdue means the finish time has passed while the task is still under 100; for example,
        // due yesterday at 60% gives the dark red strip.
        if(task.getFinishDateMillis() < System.currentTimeMillis() && task.getPercentComplete() < 100 )
        {
            holder.viewTaskStatus.setBackgroundColor(Color.RED);

            // Context.getColor(int) exists only from API 23, so older devices use
            // Resources.getColor.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                holder.viewTaskStatus.setBackgroundColor(
                        BaseApplication.getInstance().getColor(R.color.cpb_red_dark));

            } else {

                holder.viewTaskStatus.setBackgroundColor(
                        BaseApplication.getInstance().getResources().getColor(R.color.cpb_red_dark));
            }

        }

        else if(task.getPercentComplete() == 100)
        {

            // Because the first branch needs a value under 100, every task at exactly 100 ends
            // here, whatever its date.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                holder.viewTaskStatus.setBackgroundColor(
                        BaseApplication.getInstance().getColor(R.color.initiative_card_sperator_color));

            } else {

                holder.viewTaskStatus.setBackgroundColor(
                        BaseApplication.getInstance().getResources().getColor(R.color.initiative_card_sperator_color));
            }


        }

        else
        {
            // Tasks not yet due and under 100 get the green strip.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                holder.viewTaskStatus.setBackgroundColor(
                        BaseApplication.getInstance().getColor(R.color.low_green));

            } else {

                holder.viewTaskStatus.setBackgroundColor(
                        BaseApplication.getInstance().getResources().getColor(R.color.low_green));
            }
        }


        // plus item  listener
        holder.taskPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Capped at 100: from 99 one tap gives 100, and further taps do nothing.
                if(holder.percentageCounter<100)
                {
                    holder.percentageCounter++;
                    // Uses the bind-time position, whereas the watcher asks the holder for its
                    // current one.
                    taskList.get(position).setPercentComplete(holder.percentageCounter);
                    // This setText also fires the watcher, which parses "41%" back to 41 and
                    // stores the same value again.
                    holder.editTextCompletedPercentage.setText(holder.percentageCounter + "%");
                }

            }
        });


        //Minus Item Listener
        holder.taskMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Floor of 0: taps at 0 are ignored.
                if(holder.percentageCounter >0)
                {
                    holder.percentageCounter--;
                    taskList.get(position).setPercentComplete(holder.percentageCounter);
                    holder.editTextCompletedPercentage.setText(holder.percentageCounter + "%");
                }

            }
        });



        // Selecting everything on focus makes typing replace the whole value, and the percent sign
        // with it.
        holder.editTextCompletedPercentage.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {
                    holder.editTextCompletedPercentage.setCursorVisible(true);
                    holder.editTextCompletedPercentage.selectAll();
                } else {
                    holder.editTextCompletedPercentage.setCursorVisible(true);
                    // Strips any sign before adding one, so "55" and "55%" both end as "55%"; the
                    // watcher runs again but stores the same 55.
                    holder.editTextCompletedPercentage.setText(holder.editTextCompletedPercentage.getText().toString().replace("%","") + "%");
                }

            }
        });


        // Kept on the holder so that the next bind of this row can remove it.
        holder.editTextCompletedPercentage.addTextChangedListener(holder.percentageWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                try {

                    // Text with no number, such as "" or "abc", throws here and is handled by the
                    // catch below.
                    int percentage = Integer.parseInt(s.toString().replace("%",""));

                    // An out-of-range entry goes back to the last accepted value: typing 150 with
                    // the counter at 40 sets the text to "40", which runs this watcher again and
                    // accepts 40.
                    if(percentage> 100 || percentage<0) {

                        percentage = holder.percentageCounter;

                        holder.editTextCompletedPercentage.setText("" + percentage);


                    }

                    // Kept on the task as the buttons do, so Save sends it, at the holder's
                    // current position.
                    holder.percentageCounter = percentage;
                    // The current adapter position is used, so the value goes to the task this row
                    // now shows.
                    taskList.get(holder.getAdapterPosition()).setPercentComplete(percentage);

                } catch (Exception ex) {

                    // Setting "0" runs the watcher again, which parses 0 and stores it in both the
                    // counter and the task.
                    holder.editTextCompletedPercentage.setText("" +  0);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {


            }
        });

    }

    @Override
    public int getItemCount() {
        // The count follows the list's size directly, as the rows read it by position.
        return taskList.size();
    }
}
