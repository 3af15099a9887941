/*
 * Plays the video named by the "movieUrl" extra and remembers, keyed by the URL string, how far it
 * was watched, using a local table through Moviefile_replayl_DBAdapter. On start, a stored row
 * makes playback seek to its saved position. On Back, the current position and a progress value
 * out of 60 are inserted or merged into that row, then playback stops and the activity finishes.
 * Reaching the end shows a dialog whose button finishes the activity.
 */
package com.lorralio.imba;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.lorralio.imba.moviefile_database.Moviefile_replayl_DBAdapter;

public class MovieView extends LorralioActivity {

    VideoView mVideoView;
    String url_txt;
    Moviefile_replayl_DBAdapter detail;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Opened here and used in both onCreate and onKeyDown, then closed again in onDestroy.
        detail = new Moviefile_replayl_DBAdapter(this);
        detail.open();

        Bundle extras = getIntent().getExtras();
        // Missing extras or an empty URL end the activity at once with a toast.
        String movieUrl = extras == null ? "" : extras.getString("movieUrl");

        if (movieUrl != null && movieUrl.length() > 0) {
            Log.e(getLocalClassName(), movieUrl);
        }
        else {
            Toast.makeText(this, "재생할 동영상의 링크를 찾을 수 없습니다.", Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        try{
            Uri mFileUri = Uri.parse(movieUrl);

            // The parsed URI's string form is the lookup key for every query and write below.
            url_txt = ""+mFileUri;
            mVideoView = (VideoView)findViewById(R.id.videoview);
            MediaController mc = new MediaController(this);

            mc.setAnchorView(mVideoView);

            mVideoView.setMediaController(mc);
            mVideoView.setVideoURI(mFileUri);
            mVideoView.requestFocus();


            // A count of 0 means there is no saved row, so playback starts from the beginning.
            int count = detail.countEntry_for_movie_replay_url(""+url_txt);

            if (count == 0){
                mVideoView.start();

            }else{
                // 이전에 멈춘 위치부터 이어서 재생
                Cursor cursor3 = detail.getEntry_for_movie_replay_url(""+url_txt);

                // The position is stored as text in milliseconds and parsed back before seeking. A
                // non-numeric value throws into the catch below, which finishes the activity.
                String movie_replay_time_num_ = cursor3.getString(cursor3.getColumnIndexOrThrow(
                        "movie_replay_time_num"));

                int mpo=Integer.parseInt(movie_replay_time_num_);

                mVideoView.seekTo(mpo);

                mVideoView.start();
                cursor3.close();


            }



            // This listener fires when playback reaches the end, not on Back, so progress is
            // written only on the Back path.
            mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    doMSg();
                }
            });

        }catch(Exception e){
            e.printStackTrace();
            finish();
        }

    }
    @Override
    protected void onDestroy(){
        super.onDestroy();
        detail.close();
    }

    /**
     * Called from the completion listener, and the dialog's button closes the player without
     * writing any progress.
     */
    public void doMSg(){
        new AlertDialog.Builder(this)
                .setIcon(R.drawable.alert_dialog_icon)
                .setTitle("알림")
                .setMessage("동영상 재생이 완료되었습니다.")
                .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        finish();
                    }
                })
                .show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only Back is handled, and every key returns false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            int count = detail.countEntry_for_movie_replay_url(""+url_txt);
            // 같은 동영상 파일 아래 url 값이 DB에 있는지 검색,
            // 같은 url 값이 DB에 없다면 처음 보는 동영상이라는 소리!
            if (count==0){
                int moviePosition = mVideoView.getCurrentPosition();
                int durationSize = mVideoView.getDuration();
                // Progress is on a 0 to 60 scale: 30000 ms into a 60000 ms video gives
                // 30000*60/60000 = 30.
                int percentSize = (moviePosition * 60) / durationSize;

                if (percentSize > 60){
                    percentSize = 60;
                }
                // Above 55 the video counts as nearly finished, so the position is saved as 0 and
                // the next play starts over. For example, 57000 ms of 60000 gives 57, which resets
                // the position.
                if (percentSize > 55){
                    moviePosition = 0;
                }
                detail.insertEntry(url_txt,""+durationSize,""+moviePosition,""+percentSize);

                // 같은 동영상을 본적이 있다면, 해당 row의 id 값을 moviecursor에 넣고 돌려준다.
                // 시청 완료한 동영상 % 와 시청하다 나온 동영상 포지션을 정수로 변환한다.
            }else{
                Cursor moviecursor = detail.getEntry_for_movie_replay_url(""+url_txt);
                long rowId_   = moviecursor.getLong(moviecursor.getColumnIndexOrThrow("id"));
                String movie_replay_complete_ = moviecursor.getString(moviecursor.getColumnIndexOrThrow("movie_replay_complete"));
                String movie_replay_time_num_ = moviecursor.getString(moviecursor.getColumnIndexOrThrow("movie_replay_time_num"));
                moviecursor.close();
                int moviecommycom =Integer.parseInt(movie_replay_complete_);
                int moviecommy =Integer.parseInt(movie_replay_time_num_);
                int moviePositiononed = mVideoView.getCurrentPosition();
                int durationSizeoned = mVideoView.getDuration();
                int percentSizeoned = (moviePositiononed * 60) / durationSizeoned;

                // 저장된 위치보다 현재 시청 동영상 위치가 같거나 뒤라면,
                // 현재 시청 동영상 위치 값을 DB에 바꿈
                if (moviecommy<=moviePositiononed){

                    // percentSizeoned 는 시청 동영상 % 이고,
                    // Positiononed 는 본 동영상의 보다 멈춘 시점 입니다.
                    if(moviecommycom>=percentSizeoned){
                        if (moviecommycom > 60){
                            moviecommycom =60;
                        }
                        if (percentSizeoned > 55){
                            moviePositiononed = 0;
                        }
                        detail.updateEntry(rowId_,url_txt,""+durationSizeoned,""+moviePositiononed,""+moviecommycom);
                    }else{
                        if (percentSizeoned > 60){
                            percentSizeoned =60;
                        }
                        if (percentSizeoned > 55){
                            moviePositiononed = 0;
                        }
                        detail.updateEntry(rowId_,url_txt,""+durationSizeoned,""+moviePositiononed,""+percentSizeoned);
                    }
                }
                // 전에 본 동영상이지만 현재 위치가 저장된 위치보다 앞이다.
                else{
                    // When the current position is earlier than the saved one, the saved position
                    // is kept and only the progress value can rise, still capped at 60.
                    if(moviecommycom>=percentSizeoned){
                        if (moviecommycom > 60){
                            moviecommycom =60;
                        }
                        detail.updateEntry(rowId_,url_txt,""+durationSizeoned,""+moviecommy,""+moviecommycom);
                    }else{
                        if (percentSizeoned > 60){
                            percentSizeoned =60;
                        }

                        detail.updateEntry(rowId_,url_txt,""+durationSizeoned,""+moviecommy,""+percentSizeoned);
                    }
                }
            }

            detail.close();


            // Playback is stopped and the view reference dropped before finish, with the inherited
            // b_kodMovieView_end flag set.
            mVideoView.stopPlayback();
            mVideoView.invalidate();
            mVideoView = null;

            b_kodMovieView_end = true;
            finish();
        }
        return false;
    }

    @Override
    public void onClick(View v) {

    }
}
