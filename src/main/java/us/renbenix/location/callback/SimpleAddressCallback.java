package us.renbenix.location.callback;

public class SimpleAddressCallback implements AddressCallback {
    @Override
    public void onStart() {
    }

    @Override
    public void onSuccess(String city) {
    }

    @Override
    public void onFailure(String error) {
    }
}
