/*
 * Shows the content of one node chosen by id: newInstance stores the id in the fragment arguments,
 * onCreate reads it back, and the overrides give BaseContentFragment that id, a fixed layout and
 * no title.
 */
package eu.europa.ec.ehic.newflow.about;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import eu.europa.ec.ehic.R;
import eu.europa.ec.ehic.newflow.common.BaseContentFragment;

public class ContentFragment extends BaseContentFragment {
	public static final String TAG = "ContentFragment";

	private static final String NODE_ID_BUNDLE = "NODE_ID_BUNDLE";

	private String mNodeId;

	public static Fragment newInstance(String nodeId) {
		Bundle args = new Bundle();
		args.putString(NODE_ID_BUNDLE, nodeId);

		ContentFragment f = new ContentFragment();
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments survive recreation, so the id returns after a restore; an instance not built
		// by newInstance has null arguments and fails here.
		mNodeId = getArguments().getString(NODE_ID_BUNDLE);
	}

	@Override
	protected String getNodeId() {
		return mNodeId;
	}

	@Override
	protected String getTitle() {
		return null;
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.fragment_content_from_node;
	}
}
