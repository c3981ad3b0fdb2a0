package us.renbenix.location.callback;

public interface AddressCallback {
    void onStart();

    void onSuccess(String city);

    void onFailure(String error);
}
