/*
 * Shows a list of ChatModel messages, binding each row's text and time. A tap tints the row with
 * the selected colour. A long press turns the row gray and asks for confirmation. Yes removes the
 * message from the list and passes its text to DBHelper.deletemItem; No restores the colour. add
 * inserts one message at an index and animates only that row, and clearSelections empties
 * selectedItems and rebinds every row.
 */
package com.talvelor.whatsapp_retriver;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class msgAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Held by reference and changed in place by add and by deletion.
     */
    private List<ChatModel> mmsgList;
    private Context mContext;
    /**
     * Emptied by clearSelections; rows are coloured directly in onBindViewHolder rather than from
     * this array.
     */
    private SparseBooleanArray selectedItems;

    private RecyclerView mRecyclerV;

    /**
     * index must lie between 0 and the list size inclusive, or List.add throws; notifyItemInserted
     * binds just the new row.
     */
    public void add(int index, ChatModel item) {
        mmsgList.add(index, item);
        notifyItemInserted(index);

    }

    public msgAdapter(List<ChatModel> mmsgList, Context mContext, RecyclerView mRecyclerV) {
        this.mmsgList = mmsgList;
        selectedItems = new SparseBooleanArray();
        this.mContext = mContext;
        this.mRecyclerV = mRecyclerV;

        Log.d("msglog", "vv ");

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(mContext)
                .inflate(R.layout.single_row_chat, viewGroup, false);
        return new smsViewholder(itemView);

    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        Log.d("msglog", "bind ");
        final smsViewholder holder = (smsViewholder) viewHolder;

        // position is captured by the listeners below, so after rows move, a listener keeps its
        // old value until the row is rebound.
        final ChatModel chatModel = mmsgList.get(position);
        holder.demochat.setText(chatModel.getMessage());
        holder.mtime.setText(chatModel.getMtime());
        Log.d("msglog", "msg " + chatModel.getMessage());
        holder.chatRow.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                holder.chatRow.setBackgroundColor(Color.GRAY);
                AlertDialog.Builder alertdialogBuilder = new AlertDialog.Builder(mContext);
                alertdialogBuilder.setMessage("Do you want to delete selected message ? This can not be undone!");
                alertdialogBuilder.setCancelable(false);
                alertdialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        DBHelper db = new DBHelper(mContext);
                        //delete from array
                        mmsgList.remove(mmsgList.get(position));
                        notifyItemRemoved(position);
                        // Rebinding the rows after position refreshes the positions captured by
                        // their listeners.
                        notifyItemRangeChanged(position, mmsgList.size());
                        // The database row is chosen by message text, so the delete is passed the
                        // text rather than the position.
                        db.deletemItem(chatModel.getMessage());
                    }
                });

                alertdialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // dialog.cancel() on the next line fires the cancel listener set below,
                        // which then sets the row to white, so after No the row ends white.
                        holder.chatRow.setBackgroundColor(mContext.getResources().getColor(R.color.selected_color));

                        dialog.cancel();

                    }
                });
                AlertDialog d1 = alertdialogBuilder.create();
                d1.show();
                // Cancel listeners run only on cancel(); Yes dismisses the dialog without
                // cancelling, so this listener does not run for Yes.
                d1.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        holder.chatRow.setBackgroundColor(Color.WHITE);

                    }
                });

                return true;
            }
        });
        holder.chatRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap sets the highlight again; nothing clears it on a second tap.
                holder.chatRow.setBackgroundColor(mContext.getResources().getColor(R.color.selected_color));
            }
        });


    }


    /**
     * The item-level long click returns false and does not consume the event; deletion is handled
     * by the listener on chatRow.
     */
    public class smsViewholder extends RecyclerView.ViewHolder implements View.OnLongClickListener {

        TextView demochat, mtime;
        public View layout;
        RelativeLayout chatRow;


        public smsViewholder(View v) {
            super(v);
            layout = v;
            demochat = v.findViewById(R.id.demochat);
            mtime = v.findViewById(R.id.mtime);
            // The view holder's own listener returns false, so it does not consume the long click.
            v.setOnLongClickListener(this);
            chatRow = v.findViewById(R.id.chat_row);
        }

        @Override
        public boolean onLongClick(View view) {


            return false;
        }


    }


    @Override
    public int getItemCount() {
        // Logs the size on every call; the RecyclerView calls this often while laying out rows.
        Log.d("msglog", String.valueOf(mmsgList.size()));
        return mmsgList.size();
    }

    public void clearSelections() {
        selectedItems.clear();
        // Every row is rebound, so each one gets its text and listeners set again.
        notifyDataSetChanged();
    }
}
