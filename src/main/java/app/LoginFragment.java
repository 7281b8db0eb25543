/*
 * Checks the two fields locally, then calls the login API on an io thread and observes the result
 * on the main thread: a user goes to UserManager, and an error becomes a toast. The subscription
 * is kept so onDestroyView can unsubscribe it, which stops callbacks arriving after the views are
 * gone. This class does no navigation itself.
 */
package app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.liulishuo.babel.spanish.R;
import com.liulishuo.block.cms.model.User;
import com.liulishuo.block.llsframe.api.APIManager;
import com.liulishuo.block.login.api.APIService;

import java.util.Map;

import app.lesson.UserManager;
import retrofit.RetrofitError;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Login form. A successful login saves the user; MainActivity watches the user and then
 * replaces this fragment with the unit list.
 */
public class LoginFragment extends Fragment {

    private EditText loginEdit;
    private EditText passwordEdit;
    private Subscription subscription;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.login, container, false);
        loginEdit = (EditText) v.findViewById(R.id.login_edit);
        passwordEdit = (EditText) v.findViewById(R.id.password_edit);
        v.findViewById(R.id.login_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                login();
            }
        });
        return v;
    }

    private void login() {
        // Only the login is trimmed; the password is sent exactly as typed, spaces included.
        String login = loginEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString();
        // A login of only spaces also counts as empty here, since it trims to "".
        if (TextUtils.isEmpty(login) || TextUtils.isEmpty(password)) {
            toast(getString(R.string.login_empty));
            return;
        }
        // A second tap before the answer starts another request and replaces this field, so only
        // the latest request is unsubscribed on destroy.
        subscription = APIManager.Instance.getService(APIService.class).loginObservable(login, password)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<User>() {
                    // Nothing to do here: onNext has already saved the user.
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        toast(errorMessage(e));
                    }

                    @Override
                    public void onNext(User user) {
                        UserManager.getInstance().saveUser(user);
                    }
                });
    }

    /** The server's "error" text when it sent one, else the exception's message. */
    private static String errorMessage(Throwable e) {
        if (e instanceof RetrofitError) {
            try {
                // getBodyAs parses the error response into a Map; a body that doesn't parse throws
                // a runtime exception, which is caught below.
                Map<?, ?> body = (Map<?, ?>) ((RetrofitError) e).getBodyAs(Map.class);
                if (body != null && body.get("error") != null) {
                    return body.get("error").toString();
                }
            } catch (RuntimeException notJson) {
                // fall through to the message
            }
        }
        // Used for network failures and for error bodies without an "error" entry.
        return e.getMessage();
    }

    private void toast(String text) {
        Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Still null if no login was attempted.
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }
}
