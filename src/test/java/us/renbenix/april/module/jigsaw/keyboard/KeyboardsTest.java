/*
 * Robolectric tests of JigsawKeyboardController over four keyboard views stacked in one vertical
 * layout. One test checks that clicking a metro tile opens the font keyboard with the tile's text,
 * writes edits back into the item data, and follows hide, show and dismiss. The other checks that
 * opening the style keyboard with params preselects the alignment, and that each font, alignment
 * or colour pick reaches the callback in click order. setUp rebuilds the views for each test.
 */
package us.renbenix.april.module.jigsaw.keyboard;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import us.renbenix.april.appbase.geometry.AppEnvironment;
import us.renbenix.april.module.jigsaw.JigsawFactory;
import us.renbenix.april.module.jigsaw.JigsawFactoryTest;
import us.renbenix.april.module.jigsaw.JigsawItemViewMaker;
import us.renbenix.april.module.jigsaw.data.JigsawData;
import us.renbenix.april.module.jigsaw.data.item.MetroItemData;
import us.renbenix.april.module.jigsaw.tableview.JigsawTouchTableView;
import us.renbenix.april.module.jigsaw.view.JigsawMetroView;
import us.renbenix.april.module.view.keyboard.ColorKeyboardView;
import us.renbenix.april.module.view.keyboard.FontAlignColorKeyboardView;
import us.renbenix.april.module.view.keyboard.FontColorKeyboardView;
import us.renbenix.april.module.view.keyboard.FontKeyboardView;
import us.renbenix.april.module.view.keyboard.FontView;
import us.renbenix.resource.store.PgStoreSdkApi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class KeyboardsTest {
    private Activity activity;
    /**
     * JUnit creates a new test instance per test, so each test gets a new controller.
     */
    private final JigsawKeyboardController controller = new JigsawKeyboardController();
    private FontColorKeyboardView fontColorKeyboard;
    private FontKeyboardView fontKeyboard;
    private ColorKeyboardView colorKeyboard;
    private FontAlignColorKeyboardView styleKeyboard;
    private LinearLayout root;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppEnvironment.getInstance().init(activity.getApplication());
        PgStoreSdkApi.getInstance().init(activity.getApplication());
        root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        fontColorKeyboard = new FontColorKeyboardView(activity);
        fontKeyboard = new FontKeyboardView(activity);
        colorKeyboard = new ColorKeyboardView(activity);
        styleKeyboard = new FontAlignColorKeyboardView(activity);
        // All four keyboards are attached so their visibility can be checked after the controller
        // toggles them.
        for (View keyboard : Arrays.asList(fontColorKeyboard, fontKeyboard, colorKeyboard, styleKeyboard)) {
            root.addView(keyboard);
        }
        activity.setContentView(root);
        // The keyboards are passed in this order: font-colour, font, colour, style.
        controller.setKeyboards(fontColorKeyboard, fontKeyboard, colorKeyboard, styleKeyboard);
    }

    @Test
    public void aMetroTextIsEditedInTheFontKeyboard() {
        // The first bundled metro template is reused from JigsawFactoryTest.
        MetroItemData metro = JigsawFactory.createMetroItemData(
                JigsawFactoryTest.installedMetro(activity, 0), 1, 1, null);
        metro.setRectF(new RectF(0, 0, 1, 1));
        JigsawData data = new JigsawData();
        data.setWidth(1);
        data.setHeight(1);
        data.setLayoutType(JigsawData.JigsawLayoutType.resizable);
        data.setJigsawItemDataList(new ArrayList<JigsawData.JigsawItemData>(Arrays.asList(metro)));
        JigsawTouchTableView table = new JigsawTouchTableView(activity);
        // The table goes in at index 0, above the keyboards, at a fixed 200×200.
        root.addView(table, 0, new LinearLayout.LayoutParams(200, 200));
        table.updateJigsawData(data, JigsawItemViewMaker.create(activity, 200, 200));
        shadowOf(Looper.getMainLooper()).idle();
        JigsawMetroView tile = (JigsawMetroView) table.getJigsawItemViewList().get(0);
        // The controller must be set on the tile before the click that opens the keyboard.
        tile.setKeyboardManager(controller);

        // Clicking the tile opens the font keyboard. Its first child is the EditText, prefilled
        // with "April".
        tile.onClick(tile);
        EditText field = (EditText) fontKeyboard.getChildAt(0);
        assertEquals(View.VISIBLE, fontKeyboard.getVisibility());
        assertEquals("April", field.getText().toString());
        field.setText("Hi there");

        // The edit reaches the metro's text data at index 1 without idling the looper.
        assertEquals("Hi there", metro.getTextDataList().get(1).getContent());
        assertTrue(controller.isKeyboardShowing());
        // Hide and show toggle only visibility. Dismiss also makes isKeyboardShowing false.
        controller.hideKeyboard();
        assertEquals(View.GONE, fontKeyboard.getVisibility());
        controller.showKeyboard();
        assertEquals(View.VISIBLE, fontKeyboard.getVisibility());
        controller.dismissKeyboard();
        assertFalse(controller.isKeyboardShowing());
        assertEquals(View.GONE, fontKeyboard.getVisibility());
    }

    @Test
    public void theStyleKeyboardPicksFontAlignmentAndColour() {
        final List<String> edits = new ArrayList<>();
        FontKeyboardView.Params params = new FontKeyboardView.Params();
        params.align = "LEFT";
        params.color = Color.WHITE;
        // Opening with a callback and params shows the style keyboard and leaves the font keyboard
        // hidden.
        controller.showKeyboard(new JigsawKeyboardController.KeyboardCallback() {
            @Override
            public void onDismiss() {
                edits.add("dismissed");
            }

            @Override
            public void onTextChanged(String text) {
                edits.add("text " + text);
            }

            @Override
            public void onFontChanged(String fontGuid) {
                edits.add("font " + fontGuid);
            }

            @Override
            public void onColorChanged(int color) {
                edits.add("color " + Integer.toHexString(color));
            }

            @Override
            public void onAlignChanged(String align) {
                edits.add("align " + align);
            }
        }, params);

        assertEquals(View.VISIBLE, styleKeyboard.getVisibility());
        assertEquals(View.GONE, fontKeyboard.getVisibility());
        // Options carry tags: alignments are strings, fonts are FontView.Fonts constants, and
        // colours are boxed ints. findViewWithTag compares tags with equals.
        assertTrue(styleKeyboard.findViewWithTag("LEFT").isSelected());
        styleKeyboard.findViewWithTag(FontView.Fonts.DEFAULT).performClick();
        styleKeyboard.findViewWithTag("RIGHT").performClick();
        styleKeyboard.findViewWithTag(0xFFE53935).performClick();
        controller.dismissKeyboard();

        // Callbacks arrive in click order, and the colour is printed as lowercase hex by
        // toHexString. Dismiss adds "dismissed", and no text change is reported.
        assertEquals("[font default, align RIGHT, color ffe53935, dismissed]", edits.toString());
        // Picking RIGHT deselects LEFT.
        assertFalse(styleKeyboard.findViewWithTag("LEFT").isSelected());
    }
}
