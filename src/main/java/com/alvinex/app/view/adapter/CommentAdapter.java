/*
 * Renders comment rows into a LinearLayout one page at a time. getInstances keeps a single shared
 * instance but rebinds the static comment list and activity on every call, so initList draws
 * whatever the latest caller supplied. initList resumes at
 * app.commentController.currentNbCommentsView, inflates a row for each remaining comment and posts
 * each row to the UI thread. It then appends a footer and hands the new avatar and picture views
 * to the image loader. With no comments it shows a single clickable message instead.
 */
package com.alvinex.app.view.adapter;

import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvinex.android.util.Extension;
import com.alvinex.app.controller.ImageLoadController;
import com.alvinex.app.model.Comments;
import com.alvinex.app.plazaid.Alvinex;
import com.alvinex.app.plazaid.R;
import com.alvinex.app.ui.AlvinexBigScreen;

import java.util.Vector;

public class CommentAdapter {
    /**
     * These fields are static, so every caller shares one comment list and one activity reference.
     */
    private static CommentAdapter global = null;
    private static Vector comments = null;
    private static Alvinex app = null;
    
    public static CommentAdapter getInstances(Vector items,Alvinex mainProcess){
        if(CommentAdapter.global == null){
            CommentAdapter.global = new CommentAdapter();
        }
        comments = items;
        app = mainProcess;
        return CommentAdapter.global;
    }
    
    public void setItemList(Vector items){
        comments = items;
    }
    
    /**
     * currentNbCommentsView must not exceed comments.size(), because the view arrays are sized
     * from the difference. Passing updateFromCache as true resets it to 0, so the whole list is
     * drawn again.
     */
    public void initList(final LinearLayout targetManager,String emptyMsg,ImageLoadController imgLoader,Button.OnClickListener moreAction,boolean updateFromCache){
        if(comments != null && comments.size() > 0){
            if(updateFromCache) app.commentController.currentNbCommentsView = 0; // reset current comment viewed
            int offsetIteration = app.commentController.currentNbCommentsView;
            int nbItem = comments.size();
            ImageView[] avatarCommentList = null,imageCommentList = null;
            // The arrays hold only the rows built in this call; comment i goes to slot i -
            // offsetIteration, so with an offset of 20, comment 20 fills slot 0.
            avatarCommentList = new ImageView[nbItem - offsetIteration];
            imageCommentList = new ImageView[nbItem - offsetIteration];
            for (int i = offsetIteration; i < nbItem; i++) {
                final Comments currentComments = (Comments) comments.elementAt(i);
                final LinearLayout commentRow = (LinearLayout)LinearLayout.inflate(app,R.layout.rowcomment,null);
                avatarCommentList[i - offsetIteration] = (ImageView) commentRow.findViewById(R.id.commentpersonpic);
                if(currentComments.getCommentUserAvatarPic() == null) avatarCommentList[i - offsetIteration].setImageResource(R.drawable.avatar);
                else avatarCommentList[i - offsetIteration].setImageDrawable(currentComments.getCommentUserAvatarPic());
                avatarCommentList[i - offsetIteration].setOnClickListener( new Button.OnClickListener() {
                    public void onClick(View arg0) {
                        
                    }
                });
                TextView commentTimestamp = (TextView) commentRow.findViewById(R.id.commenttext1);
                commentTimestamp.setTypeface(Alvinex.typefaceGothamLight,Typeface.BOLD);
                // The age is the absolute difference in milliseconds between now and the parsed
                // timestamp, divided by 1000. A comment 90,000 ms old passes 90 to
                // convertSecondsToAgo, whose text is uppercased with " AGO" appended.
                commentTimestamp.setText(Extension.convertSecondsToAgo((Math.abs(System.currentTimeMillis() - Extension.parseDateTimeYYYYMMDDHHMMSS(currentComments.getCommentTimestamp()).getTime())/1000)).toUpperCase()+" AGO");
                TextView commentTitle = (TextView) commentRow.findViewById(R.id.commenttext2);
                commentTitle.setTypeface(Alvinex.typefaceCelestestItalic,Typeface.NORMAL);
                commentTitle.setText(currentComments.getName());
                commentTitle.setHighlightColor(0xFFFFCD20);
                commentTitle.setOnClickListener( new Button.OnClickListener() {
                    public void onClick(View arg0) {
                        
                    }
                });
                TextView commentText = (TextView) commentRow.findViewById(R.id.commenttext3);
                commentText.setTypeface(Alvinex.typefaceGothamLight,Typeface.NORMAL);
                commentText.setText(currentComments.getCommentText());
                // The picture view is filled and shown only for a non-blank URL, so
                // imageCommentList keeps null slots for comments without one. Tapping the picture
                // opens AlvinexBigScreen for that comment.
                if(!currentComments.getCommentPictureUrl().trim().equals("")){
                    imageCommentList[i - offsetIteration] = (ImageView) commentRow.findViewById(R.id.commentpic);
                    imageCommentList[i - offsetIteration].setImageResource(R.drawable.no_image);
                    imageCommentList[i - offsetIteration].setOnClickListener( new Button.OnClickListener() {
                        public void onClick(View arg0) {
                            app.showNextForm(new AlvinexBigScreen(app,currentComments), 1, 0);
                        }
                    });
                    imageCommentList[i - offsetIteration].setVisibility(View.VISIBLE);
                }
                
                // Rows are attached through runOnUiThread, which lets initList run on a worker
                // thread. The counter is advanced immediately, so the next call starts after this
                // row.
                app.runOnUiThread(new Runnable() {
                    public void run() {
                        targetManager.addView(commentRow);
                    }
                });
                app.commentController.currentNbCommentsView++;
                // Pauses the calling thread 25 ms per row; an interruption is ignored and the loop
                // continues.
                try {Thread.sleep(25);} catch(InterruptedException e) {}
            }
            // A full page counts as possibly having more. With nbObjectListInterval at 20, an
            // offset of 20 and 40 comments, 20 new rows show "Show more comments" wired to
            // moreAction. With 35 comments, 15 rows show "Total 35 comment(s)" with no click
            // handler.
            boolean isMorePossible = ((nbItem - offsetIteration) == Alvinex.nbObjectListInterval) ? true : false;
            final TextView moreItemAction = (TextView) TextView.inflate(app, R.layout.showmoretext, null);
            moreItemAction.setText((isMorePossible)?"Show more comments":"Total "+nbItem+" comment(s)");
            moreItemAction.setTypeface(Alvinex.typefaceGothamLight,Typeface.NORMAL);
            moreItemAction.setFocusable(true);
            if(isMorePossible) moreItemAction.setOnClickListener(moreAction);
            app.runOnUiThread(new Runnable() {
            public void run() {
                targetManager.addView(moreItemAction);
            }
            });
            // Both loads receive the comment list and the same offset the arrays were built with;
            // the fourth argument is 0 for avatars and 1 for comment pictures.
            imgLoader.load(comments, avatarCommentList, offsetIteration, 0,false);
            imgLoader.load(comments, imageCommentList, offsetIteration, 1,false);
            return;
        } else {
            // With a null or empty list, only the supplied message is shown, and clicking it runs
            // moreAction.
            final TextView emptyTxt = (TextView) TextView.inflate(app, R.layout.bottomscreentext, null);
            emptyTxt.setText(emptyMsg);
            emptyTxt.setGravity(Gravity.LEFT);
            emptyTxt.setTypeface(Alvinex.typefaceGothamLight,Typeface.ITALIC);
            emptyTxt.setFocusable(true);
            emptyTxt.setOnClickListener(moreAction);
            app.runOnUiThread(new Runnable() {
            public void run() {
                    targetManager.addView(emptyTxt);
                }
            });
        }
    }
}
