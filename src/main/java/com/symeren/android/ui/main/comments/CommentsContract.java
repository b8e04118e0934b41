/*
 * Defines the comments screen: the view shows comments, users and counts, with separate error
 * callbacks for the first load, load-more and paging, while the presenter loads pages, posts,
 * replies, loads users and likes.
 */
package com.symeren.android.ui.main.comments;

import com.symeren.android.data.api.error.ErrorObject;
import com.symeren.android.model.comment.Comment;
import com.symeren.android.model.pagination.OffsetPagination;
import com.symeren.android.model.user.User;
import com.symeren.android.ui.ClickCallbacks;
import com.symeren.android.ui.Refreshable;

import io.reactivex.Observable;

import java.util.List;

public interface CommentsContract {

    interface CommentsView extends ClickCallbacks {
        void showCommentsError(ErrorObject object);
        void showLoadMoreError(ErrorObject object);
        void showPagingError(ErrorObject object, OffsetPagination paging);
        void showLoading3();
        void hideLoading();
        void isVersionWarningShown(ErrorObject object);
        public void showUsers(List<User> users);
        public void showComments(List<Comment> commentList, OffsetPagination pagination, int position);
        public void showComment(Comment comment);
        public void showCount(int position);

    }

    interface CommentsPresenter extends Refreshable {

         /**
          * Callers pass append explicitly; the three-argument overload below fixes it to true, so
          * page 1, limit 20 and sort "new" become loadComments(1, 20, "new", true).
          */
         void loadComments(int page, int limit, String sort, boolean append);

         /**
          * A first load, a retry or a new intent: the full loading state is shown.
          */
         default void loadComments(int page, int limit, String sort) {
             loadComments(page, limit, sort, true);
         }

         /**
          * Takes the comment text both as an Observable stream and as a plain input string, plus
          * an integer comment type.
          */
         void postComment(Observable<String> commentStream, int commentType, String commentInput);

         /**
          * Unlike postComment, the comment type here is a String.
          */
         void replyToComment(int postId, String commentType, String commentInput);

         void loadUser(String commentType);

         void likeComment(int postType);
    }

}
