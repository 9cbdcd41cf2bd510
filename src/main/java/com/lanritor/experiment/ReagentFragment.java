/*
 * Shows the reagent list passed to the fragment as a read-only list. Each row displays only the
 * reagent's name.
 */
package com.lanritor.experiment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.lanritor.R;
import com.lanritor.adapter.CommonAdapter;
import com.lanritor.adapter.ViewHolder;
import com.lanritor.bean.ExpReagent;

import java.util.ArrayList;
import java.util.List;

public class ReagentFragment extends Fragment {
	public static String REAGENT_TYPE = "reagent";
	private List<ExpReagent> reagents = new ArrayList<ExpReagent>();
	private CommonAdapter<ExpReagent> reagentAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ListView mListView = (ListView) inflater.inflate(R.layout.fragment_exp_prepare, null);
		// The creator must supply arguments that hold a serializable list under "reagentList"
		// before the view is built.
		reagents = (List<ExpReagent>) getArguments().getSerializable("reagentList");
		
		// Rows use the item_experiment_prepare layout and bind through initReagentListItem.
		reagentAdapter = new CommonAdapter<ExpReagent>(getActivity(), reagents,
				R.layout.item_experiment_prepare) {
			@Override
			public void convert(ViewHolder helper, ExpReagent item,
					int position) {
				initReagentListItem(helper, item);
			}
		};

		mListView.setAdapter(reagentAdapter);
		return mListView;
	}
	
	
	private void initReagentListItem(ViewHolder helper,
			ExpReagent item) {
		
		// Only the name is bound; amounts and units are not shown in this list.
		TextView tvName = (TextView) helper.getView(R.id.tv_prepare_name);
		tvName.setText(item.getReagentName());
	}

}
