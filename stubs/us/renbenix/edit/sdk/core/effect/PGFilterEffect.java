// Stand-in for the edit SDK's filter effect (see PGEditCoreAPI): the filter's key and opacity.
package us.renbenix.edit.sdk.core.effect;

public class PGFilterEffect {
    private String effectKey;
    private int opacity = 100;

    public void setEffectKey(String effectKey) {
        this.effectKey = effectKey;
    }

    public void setOpacity(int opacity) {
        this.opacity = opacity;
    }
}
