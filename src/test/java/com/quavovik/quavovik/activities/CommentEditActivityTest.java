/*
 * Edits a comment from start to finish: it opens the post detail for one post with one comment,
 * picks edit from the comment's popup menu, and changes the text in CommentEditActivity. After the
 * editor finishes, it checks that the detail screen shows the new text when it comes back.
 */
package com.quavovik.quavovik.activities;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.quavovik.quavovik.R;
import com.quavovik.quavovik.Screens;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;

import static org.junit.Assert.assertEquals;

public class CommentEditActivityTest extends Screens {

    @Test
    public void anEditedCommentShowsInThePostDetailAfterwards() throws Exception {
        String me = signIn("ann@mail.example").getString("id");
        String post = api("action", "post_item", "user_id", me, "category_id", "5", "title", "Lost cat", "description", "Grey").getString("new_post_id");
        api("action", "post_comment", "user_id", me, "post_id", post, "comment_text", "Seen it");
        ActivityController<PostDetailActivity> controller = Robolectric.buildActivity(PostDetailActivity.class,
                new Intent().putExtra("post_id", Integer.parseInt(post))).setup();
        PostDetailActivity detail = controller.get();
        ListView list = detail.findViewById(R.id.listViewPostDetail);
        // Two rows appear once loaded: the post and its one comment.
        waitFor(() -> list.getChildCount() == 2);
        list.getChildAt(1).findViewById(R.id.btnCommentItemMore).performClick();
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.menu_edit, 0);
        // Pauses and stops the detail as if another activity covered it, so the restart and resume
        // below replay the return to it.
        controller.pause().stop();

        CommentEditActivity edit = next(detail, CommentEditActivity.class);
        EditText comment = edit.findViewById(R.id.txtCommentEditComment);
        assertEquals("Seen it", comment.getText().toString());
        comment.setText("Seen it on Swan St");
        ViewGroup form = (ViewGroup) comment.getParent();
        // The form's last child is clicked as the control that saves the edit.
        form.getChildAt(form.getChildCount() - 1).performClick();
        waitFor(edit::isFinishing);

        controller.restart().resume();
        // The new text can only appear if the detail screen reloads its comments when it comes
        // back.
        waitFor(() -> text(list.getChildAt(1)).contains("Seen it on Swan St\n"));
    }
}
