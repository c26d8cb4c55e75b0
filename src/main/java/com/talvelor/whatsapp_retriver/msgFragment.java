/*
 * Builds the messages screen: it inflates the layout, gives the RecyclerView a vertical linear
 * layout and fills it with msgAdapter over DBHelper's rows. The rows are read once each time the
 * view is created, so messages stored afterwards appear only when the view is created again.
 */
package com.talvelor.whatsapp_retriver;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Fragment listing the kept messages, newest first.
 */
public class msgFragment extends Fragment {
    RecyclerView recyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.msgfragment, container, false);
        recyclerView = view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(new msgAdapter(new DBHelper(getContext()).getAllMessages(), getContext(), recyclerView));
        return view;
    }
}
