package com.zaldeto.reader.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zaldeto.baselib.utils.network.http.HttpResponseListener;
import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseFailedResult;
import com.zaldeto.baselib.utils.network.http.mapping.HttpBaseResult;
import com.zaldeto.reader.bookstore.api.BookstoreApi;
import com.zaldeto.reader.bookstore.mapping.comment.SubmitCommentParam;
import com.zaldeto.reader.bookstore.mapping.comment.SubmitCommentResult;
import com.zaldeto.reader.bookstore.ui.activity.BookReviewDetailActivity;
import com.zaldeto.reader.common.push.UserAccountManager;
import com.zaldeto.reader.me.account.LoginManager;
import com.zaldeto.reader.me.api.AccountApi;
import com.zaldeto.reader.me.mapping.CommonNoDataResult;
import com.zaldeto.reader.me.mapping.GetMobileCodeParam;
import com.zaldeto.reader.me.mapping.LoginByMobileResult;
import com.zaldeto.reader.me.mapping.UserInfor;
import com.zaldeto.reader.me.ui.activity.MessageCommentReplyActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import stubs.server.ApiServer;
import stubs.server.StubHosts;

/** J54 the notice centre: a reply to the user's comment is listed and opens the comment. */
@RunWith(RobolectricTestRunner.class)
public class NoticeTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ApiServer server = StubHosts.pointApp(app);

    private <T extends HttpBaseResult> T call(Class<T> type, Consumer<HttpResponseListener<T>> request) throws Exception {
        final Object[] out = new Object[1];
        request.accept(new HttpResponseListener<>(type, new HttpResponseListener.ResponseCallback<T>() {
            @Override
            public void onSuccessResponse(T result) {
                out[0] = result;
            }

            @Override
            public void onFailedResponse(HttpBaseFailedResult result) {
                out[0] = result;
            }
        }));
        ChatTest.await(() -> out[0] != null);
        assertTrue(String.valueOf(out[0]), type.isInstance(out[0]));
        return type.cast(out[0]);
    }

    private UserInfor signIn(String mobile) throws Exception {
        GetMobileCodeParam code = new GetMobileCodeParam();
        code.mobile = mobile;
        code.type = GetMobileCodeParam.CODE_TYPE_LOGINBYMOBILE;
        call(CommonNoDataResult.class, l -> AccountApi.getMobileCode(l, app, code));
        UserInfor user = call(LoginByMobileResult.class,
                l -> new LoginManager().loginByMobile(l, app, mobile, server.lastMobileCode(mobile))).dataJson;
        UserAccountManager.getInstance().login(user);
        return user;
    }

    private void comment(String content, String toCommentId) throws Exception {
        SubmitCommentParam param = new SubmitCommentParam();
        param.bookId = "5001";
        param.content = content;
        param._cs = toCommentId == null ? 1 : 2;
        param.toCommentId = toCommentId;
        call(SubmitCommentResult.class, l -> BookstoreApi.submitComment(l, app, param));
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Binds each row of the screen's lists and returns the one showing text, or null. */
    @SuppressWarnings("unchecked")
    private static View boundRow(View view, String text) {
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() != null) {
            RecyclerView list = (RecyclerView) view;
            RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
            for (int i = 0; i < adapter.getItemCount(); i++) {
                RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
                adapter.bindViewHolder(holder, i);
                if (find(holder.itemView, text) != null) {
                    return holder.itemView;
                }
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = boundRow(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @After
    public void tearDown() {
        UserAccountManager.getInstance().logout();
    }

    @Test
    public void aReplyNoticeIsListedAndOpensTheComment() throws Exception {
        signIn("13900003333");
        comment("这一章写得好", null);
        List<Map<String, Object>> comments = server.store.table("comment");
        String mine = String.valueOf(comments.get(comments.size() - 1).get("id"));
        signIn("13900004444");
        comment("同意你的看法", mine);
        signIn("13900003333");

        Intent open = new Intent(app, MessageCommentReplyActivity.class)
                .putExtra(MessageCommentReplyActivity.EXTRA_MESSAGE_TYPE, MessageCommentReplyActivity.TYPE_REPLY);
        MessageCommentReplyActivity notices = Robolectric.buildActivity(MessageCommentReplyActivity.class, open)
                .setup().visible().get();
        // The notices are the rows of the list's adapter; each row is bound the way the list binds it.
        View root = notices.getWindow().getDecorView();
        final View[] row = new View[1];
        ChatTest.await(() -> (row[0] = boundRow(root, "同意你的看法")) != null);
        row[0].performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent detail = shadowOf(notices).getNextStartedActivity();
        assertNotNull(detail);
        assertEquals(BookReviewDetailActivity.class.getName(), detail.getComponent().getClassName());
    }
}
