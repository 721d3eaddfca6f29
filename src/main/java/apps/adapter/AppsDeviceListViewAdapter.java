/*
 * Shows one row per Bluetooth device, with a display name and a connection label. The name comes
 * from the connector singleton's deviceDisplayList at the same position as the device in the
 * adapter's list, so both lists must stay in the same order and length. The label comes from the
 * connector's state flag for the device and its connected check.
 */
package apps.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import apps.utility.AppsCommonUtil;

import com.landatia.shell.treadmill.AppsRunnerConnector;
import com.landatia.shell.treadmill.R;

import java.util.List;

/**
 * Device List Adapter
 */
public class AppsDeviceListViewAdapter extends AppsBaseAdapter {
	/**
	 * constructor
	 */
	public AppsDeviceListViewAdapter(Context context, int textViewResourceId,
			List objects) {
		super(context, textViewResourceId, objects);

	}

	/**
	 * constructor
	 */
	public AppsDeviceListViewAdapter(Context context, int resource,
			int textViewResourceId, List objects, View parentView) {
		super(context, resource, textViewResourceId, objects, parentView);

	}
	
	/**
	 * constructor
	 * @param context
	 */
	public AppsDeviceListViewAdapter(Context context, int resource,
			int textViewResourceId, List objects) {
		super(context, resource, textViewResourceId, objects);

	}

	/**
	 * get View
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// View进行整理重用
		AppsDeviceListViewAdapterViewHolder holder;
		// Only builds a row when no recycled view is given; recycled rows reuse the holder stored
		// in their tag.
		if (convertView == null) {
			holder = new AppsDeviceListViewAdapterViewHolder();

			LayoutInflater inflater = LayoutInflater.from(context);
			
			// The device check picks between two row layouts. Both must contain nameTextView and
			// flagTextView, because the holder looks them up by those ids.
			boolean isGalaxyTab10 = AppsCommonUtil.isSumsungGalaxyTab10(context);
			if(isGalaxyTab10) {
				convertView = inflater.inflate(
						R.layout.adapter_device_list_galaxytab10, null);
			}else{
				convertView = inflater.inflate(
						R.layout.adapter_device_list, null);
			}
			// Storing the holder in the tag lets recycled rows skip findViewById.
			convertView.setTag(holder);
			
			holder.nameTextView = (TextView) convertView.findViewById(R.id.nameTextView);
			holder.flagTextView = (TextView) convertView.findViewById(R.id.flagTextView);
		} else {
			holder = (AppsDeviceListViewAdapterViewHolder) convertView.getTag();
		}
		
		TextView nameTextView = holder.nameTextView;
		TextView flagTextView = holder.flagTextView;
		
		/* 设备信息处理 */
		BluetoothDevice device = (BluetoothDevice)dataSource.get(position);
		// Indexed by the same position as dataSource, so a shorter display list throws
		// IndexOutOfBoundsException.
		List<String> deviceDisplayList = AppsRunnerConnector.getInstance(context).deviceDisplayList;
		String pName = deviceDisplayList.get(position);
		int state = AppsRunnerConnector.getInstance(context).getDeviceStateFlag(device);
		String pState = null;
		// Flag 2 shows "connected" only when the connector reports the device connected, and
		// otherwise "connecting". Flag 1 shows "connecting". Any other flag shows "unconnected".
		if(state == 2){
			pState = context.getResources().getString(R.string.STR_CONNECTING);
			if(AppsRunnerConnector.getInstance(context).isDeviceConnected(device)){
				pState = context.getResources().getString(R.string.STR_CONNECTED);
			}
		}else if(state == 1){
			pState = context.getResources().getString(R.string.STR_CONNECTING);
		}else{
			pState = context.getResources().getString(R.string.STR_UNCONNECTED);
		}

		nameTextView.setText(pName);
		flagTextView.setText(pState);

		return convertView;
	}

	// ViewHolder
	static class AppsDeviceListViewAdapterViewHolder {
		TextView nameTextView;
		TextView flagTextView;
	}
}
