/*
 * Shows the songs of one category from the local song-book database 50 at a time, and adds the
 * next page when the last row scrolls fully into view. The category comes from setParams,
 * setCategory or the "category" argument. Each onResume clears the list and loads the first page
 * again, and onPause cancels a running load. GetDataTask queries on a background thread and
 * appends to listSongs, the same list the adapter shows, while offset and isLoading track the
 * paging. The hooks inherited from SongBaseFragment redraw the rows of the playing, queued,
 * selected or downloading songs.
 */
package vn.os.remotehd.v2.vertical.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import vn.os.remotehd.v2.database.DbConnectionSongBook;
import vn.os.remotehd.v2.dieukhien.Global;
import vn.os.remotehd.v2.model.Category;
import vn.os.remotehd.v2.model.Song;
import vn.os.remotehd.v2.model.SongPlay;
import vn.os.remotehd.v2.vertical.adapter.RecyclerSongAdapter;

public class SongByCategoryFragment extends SongBaseFragment implements RecyclerSongAdapter.OnSongClickListener {

    private static final String TAG = SongByCategoryFragment.class.getSimpleName();
    private RecyclerSongAdapter songAdapter;
    private GetDataTask getDataTask;
    /**
     * A categoryType of 1 or 2 decides which filter argument of the database query receives
     * categoryId; any other type loads nothing.
     */
    private int categoryId;
    private int categoryType;
    private Category category;

    /**
     * The adapter shows this list directly, so every change must be followed by a notify call on
     * the UI thread.
     */
    public ArrayList<Song> listSongs = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = createView(inflater);
        // Arguments are read only when no category was set beforehand; the first page loads in
        // onResume.
        if(category == null)
            setCategory((Category) getArguments().getSerializable("category"));
        listSongs.clear();
        total = offset = 0;
        songAdapter = new RecyclerSongAdapter(getActivity(), listSongs);
        songAdapter.setOnSongClickListener(this);
        listViewSong.setAdapter(songAdapter);
        listViewSong.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (recyclerView.getAdapter().getItemCount() == 0) return;
                // Runs on every scroll step, and loadMore ignores calls while a page is loading.
                // Example: with 50 rows loaded, loadMore starts once row 49 is fully visible; -1
                // means no row is fully visible.
                int position = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastCompletelyVisibleItemPosition();
                if (position == -1) return;

                if (position == recyclerView.getAdapter().getItemCount()-1) {
                    loadMore();
                }
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is rebuilt at each resume. isLoading is cleared because onPause cancels the
        // running task, and a cancelled AsyncTask never calls onPostExecute, so otherwise the flag
        // would stay set and block every later load.
        listSongs.clear();
        songAdapter.notifyDataSetChanged();
        total = offset = 0;
        isLoading = false;
        loadMore();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
        if(getDataTask != null){
            // cancel(true) also interrupts the worker thread, which can cut the 300 ms wait short;
            // doInBackground then sees isCancelled and returns null.
            getDataTask.cancel(true);
            getDataTask = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void refreshData() {
        // Does nothing while hidden; the full redraw is posted to the UI thread in case the caller
        // is on another thread.
        if(!isVisible())
            return;
        super.refreshData();
        if(getActivity() != null && isAdded() && isResumed() && isVisible()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (songAdapter != null) {
                        songAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    @Override
    public void onDownloadSongProgress(final int songId, final int progress) {
        if(!isVisible())
            return;
        if(getActivity() != null) {
            if (isVisible()) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 0; i < listSongs.size(); i++) {
                            Song song = listSongs.get(i);
                            // Download progress applies to box songs (type 1), so only those rows
                            // with this id are redrawn; a song of another type with the same id is
                            // left alone.
                            if (song.getType() == 1 && song.getId() == songId) {
                                songAdapter.notifyItemChanged(i);
                            }
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onSongClick(Song song) {
        selectSong(song);
    }

    public void setCategory(Category category){
        // A null category keeps the previous id and type. This method does not set the category
        // field, so onCreateView still reads the arguments.
        if(category != null) {
            this.categoryId = category.getId();
            this.categoryType = category.getType();
        }
    }

    int total = 0;
    /**
     * offset is the number of rows already loaded and becomes the start of the next query: after
     * two pages of 50 it is 100. total holds the count from the latest query.
     */
    int offset = 0;
    private boolean isLoading;
    protected void loadMore() {
        // isLoading is set here, before the task starts, so two quick calls start one task.
        if(isLoading) return;
        isLoading = true;
        getDataTask = new GetDataTask();
        getDataTask.execute(null,null,null);
    }

    private class GetDataTask extends AsyncTask<Void, Void, ArrayList<Song>>{

        @Override
        protected ArrayList<Song> doInBackground(Void... params) {
            try {
                // Waits 300 ms before querying, which gives a cancel from onPause time to arrive
                // before any database work starts.
                Thread.sleep(300);
            } catch (InterruptedException e) {

            }
            if (isCancelled()) return null;
            ArrayList<Song> songs = new ArrayList<>();
            if(getActivity() != null){
                isLoading = true;
                DbConnectionSongBook dbSongBook = new DbConnectionSongBook(getActivity());
                // Example: a type 1 category with id 7 queries with 7 as the second argument and
                // -1 as the third; type 2 swaps them.
                if(categoryType == 1){
                    total = dbSongBook.countSongs(null, categoryId, -1, -1, 0, -1);
                    // Returns up to 50 songs, starting at offset.
                    songs = dbSongBook.getSongs(null, categoryId, -1, -1, 0, -1, offset, 50);
                } else if (categoryType == 2) {
                    total = dbSongBook.countSongs(null, -1, categoryId, -1, 0, -1);
                    songs = dbSongBook.getSongs(null, -1, categoryId, -1, 0, -1, offset, 50);
                }
            }

            return songs;
        }

        @Override
        protected void onPostExecute(ArrayList<Song> songs) {
            // A null result means the task was cancelled before it queried; isAdded stops rows
            // being appended after the fragment has left its activity.
            if(isCancelled())return;
            if(songs != null && isAdded()){
                listSongs.addAll(songs);
                // offset follows the list size, so the next page starts right after the last
                // loaded row.
                offset = listSongs.size();
                if(songAdapter != null){
                    songAdapter.notifyDataSetChanged();
                }
            }
            // Cleared even when nothing was appended, so later scrolling can try again.
            isLoading = false;
            super.onPostExecute(songs);
        }
    }

    public void setParams(Bundle bundle){
        if(bundle != null){
            // Starts a load directly, without going through loadMore's isLoading check; onResume
            // still clears the list and reloads it.
            category = (Category) bundle.getSerializable("category");
            categoryId = category.getId();
            categoryType = category.getType();

            listSongs.clear();
            total = 0;
            getDataTask = new GetDataTask();
            getDataTask.execute(null,null,null);
        }
    }

    /**
     * Auto play
     */
    @Override
    public Song getAutorunSong() {
        // Picks any loaded song with the shared random; returns null when nothing is loaded, which
        // makes autorun do nothing.
        if(listSongs.size() > 0)
            return listSongs.get(random.nextInt(listSongs.size()));
        return null;
    }

    @Override
    public void updateSongLocal(int songId) {
        super.updateSongLocal(songId);
        if(listSongs != null && listSongs.size() > 0) {
            for (int i = 0; i < listSongs.size(); i++) {
                // Matches on id only, whatever the type; each match clears the local flag and
                // redraws the whole list through refreshData, which does nothing while hidden.
                if (listSongs.get(i).getId() == songId) {
                    listSongs.get(i).setLocal(0);
                    refreshData();
                }
            }
        }
    }

    @Override
    public void onSelecteSongStateChanged(int songId, int type, int state) {
        super.onSelecteSongStateChanged(songId, type, state);
        // Redraws the row of the changed song and, through checkPositionPlayList, every row whose
        // song is in the play queue, so the work grows with the number of rows times the queue
        // length; a row may be notified more than once.
        for(int i = 0; i < listSongs.size(); i++){
            Song song = listSongs.get(i);
            if(song.getId() == songId && song.getType() == type){
                songAdapter.notifyItemChanged(i);
            }
            checkPositionPlayList(song, i);
        }
    }

    @Override
    public void onSongPlayingChanged() {
        super.onSongPlayingChanged();

        // With nothing playing, no single row is known, so the whole list is redrawn.
        if(Global.playingSong == null){
            songAdapter.notifyDataSetChanged();
            return;
        }

        for(int i = 0; i < listSongs.size(); i++){
            Song song = listSongs.get(i);
            if(song.getId() == Global.playingSong.getId() && song.getType() == Global.playingSong.getType()){
                songAdapter.notifyItemChanged(i);
            }
            checkPositionPlayList(song, i);
        }
    }

    private void checkPositionPlayList(Song song, int i){
        // A row is redrawn once for each queue entry with the same id and type.
        for(SongPlay songPlayed : Global.playQueue){
            if(song.getId() == songPlayed.getId() && song.getType() == songPlayed.getType()){
                songAdapter.notifyItemChanged(i);
            }
        }
    }
}
