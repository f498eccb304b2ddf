/*
 * Shows the device's video files in a grid for picking. When the view is created, a background
 * task queries the MediaStore for video paths, newest first. It keeps those whose path ends in one
 * of five extensions and whose metadata reports a video track, then shows either the grid or a
 * no-video message. Tapping a cell hands its Uri to the hosting VideoPickerActivity and redraws
 * the grid. When the fragment is destroyed, it clears Glide's caches and requests garbage
 * collection.
 */
package com.teldanix.videomaster.merge;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.bumptech.glide.Glide;
import com.teldanix.videomaster.R;

import java.util.ArrayList;
import java.util.Locale;

public class GalleryFragment extends Fragment {
	GridView galleryGridView;
    /**
     * The host is cast to VideoPickerActivity, so hosting this fragment in any other activity
     * throws ClassCastException.
     */
    public VideoPickerActivity mActivity;
    /**
     * Stays null until the scan finishes with at least one video.
     */
    private ImageGalleryAdapter mGalleryAdapter;

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.picker_fragment_gallery, container, false);
        galleryGridView = rootView.findViewById(R.id.gallery_grid);
        mActivity = (VideoPickerActivity) getActivity();

        // The scan runs off the main thread. The empty String array is only there to satisfy
        // execute, since doInBackground ignores its arguments.
        new getVideosAsync().execute(new String[0]);

        galleryGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The grid position indexes the adapter's list of Uris, and the refresh redraws
                // the cells after the host's selection changes.
                mActivity.addVideo((Uri) mGalleryAdapter.getItem(position));
                mGalleryAdapter.notifyDataSetChanged();
            }
        });

        return rootView;
    }

    /**
     * Redraws the grid. It depends on the adapter having been created by a non-empty scan.
     */
    public void notifyDataSetChangedAdapter() {
        mGalleryAdapter.notifyDataSetChanged();
    }

    /**
     * onPreExecute and onPostExecute run on the main thread around the background query in
     * doInBackground.
     */
    private class getVideosAsync extends AsyncTask<String, String, ArrayList> {

        ProgressDialog progressDialog;
        /**
         * Set on the background thread and read in onPostExecute. It is the same list that arrives
         * as videoList.
         */
        ArrayList<Uri> videos;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(getResources().getString(R.string.please_wait));
            // The dialog cannot be cancelled, so the user waits until onPostExecute dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(true);
            progressDialog.show();
        }

        @Override
        protected ArrayList doInBackground(String... strings) {
            videos = getAllVideos();
            return videos;
        }

        @Override
        protected void onPostExecute(ArrayList videoList) {
            super.onPostExecute(videoList);
            // The screen may have gone while the scan ran.
            if (getActivity() == null) {
                return;
            }
            progressDialog.dismiss();
            // An empty result hides the grid and shows the txt_no_video view instead.
            if (videoList.size() > 0) {
                mGalleryAdapter = new ImageGalleryAdapter(getActivity(), videos);
                galleryGridView.setAdapter(mGalleryAdapter);
                galleryGridView.setVisibility(View.VISIBLE);
                getActivity().findViewById(R.id.txt_no_video).setVisibility(View.GONE);
            } else {
                galleryGridView.setVisibility(View.GONE);
                getActivity().findViewById(R.id.txt_no_video).setVisibility(View.VISIBLE);
            }
        }
    }


	/**
	 * Exceptions are swallowed so cleanup never breaks teardown. Glide's disk cache is cleared on
	 * a new thread because Glide does not allow that call on the main thread.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			galleryGridView = null;
			final Glide glide = Glide.get(getActivity());
			new Thread(new Runnable() {
				@Override
				public void run() {
					glide.clearDiskCache();
				}
			}).start();
			// Glide requires clearMemory to run on the main thread, which onDestroy does.
			Glide.get(getActivity()).clearMemory();
			System.runFinalization();
			Runtime.getRuntime().gc();
			System.gc();
		} catch (Exception e) {}
	}

	/**
	 * Only the DATA column (the file path) is read, and rows are sorted by DATE_MODIFIED
	 * descending. For example, a file edited today comes before one from last week.
	 */
	private ArrayList<Uri> getAllVideos() {
        ArrayList<Uri> videos = new ArrayList<>();
        String absolutePathOfVideo;
        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

        String[] projection = {MediaStore.Video.VideoColumns.DATA};

        Cursor cursor = getActivity().getContentResolver().query(uri, projection, null, null, MediaStore.Video.Media.DATE_MODIFIED + " DESC");

        // A null cursor or zero rows gives an empty list.
        if (cursor != null && cursor.getCount() > 0) {
            int column_index_data = cursor.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATA);

            while (cursor.moveToNext()) {
                absolutePathOfVideo = cursor.getString(column_index_data);
                // The suffix match ignores case and checks no dot, so "clip.MP4" and "clip.amp4"
                // both pass.
                String lowerCasePath = absolutePathOfVideo.toLowerCase(Locale.ROOT);
                if (lowerCasePath.endsWith("mp4") || lowerCasePath.endsWith("m4v") || lowerCasePath.endsWith("mov") || lowerCasePath.endsWith("flv") || lowerCasePath.endsWith("3gp")) {
                    // Each candidate file is opened to read its metadata, so the scan's cost grows
                    // with the number of matching files.
                    if (checkforValidFiles(absolutePathOfVideo)) {
                        // Uri.parse on a plain file path gives a Uri holding just that path, with
                        // no scheme.
                        videos.add(Uri.parse(absolutePathOfVideo));
                    }
                }
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return videos;
    }

	/**
	 * Returns true only when METADATA_KEY_HAS_VIDEO reads "yes". Audio-only files, missing
	 * metadata and any thrown Exception or Error all give false.
	 */
	private boolean checkforValidFiles(String videoUri) {
		try {
			MediaMetadataRetriever retriever = new MediaMetadataRetriever();

			retriever.setDataSource(videoUri);
			String hasVideo = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO);
			retriever.release();
			return hasVideo != null && hasVideo.equals("yes");
		}catch (Exception|Error e){
			return  false;
		}
	}
}
