/*
 * Loads collage templates from a local SQLite database through xUtils into in-memory maps, and
 * hands out cloned copies filled with photo URIs. loadFromDb must run first: it reads the
 * ungrouped templates for each fixed aspect ratio, grouped by item count, then the named
 * recommended set, then sorts that set by the order of templateNames. The getters find a template
 * by name, id or type key, clone it so the stored model is not handed out, assign URIs through
 * JigsawFactory, and some put a copy of a MetroItemData into one slot. parseRect turns each stored
 * "x,y,w,h" string into a rectangle relative to the template size and flags the outer edges.
 */
package us.renbenix.april.module.layout.data;

import android.graphics.RectF;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.DbManager;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.x;

import us.renbenix.april.module.jigsaw.JigsawFactory;
import us.renbenix.april.module.jigsaw.data.JigsawData;
import us.renbenix.april.module.jigsaw.data.item.FreePhotoItemData;
import us.renbenix.april.module.jigsaw.data.item.MetroItemData;
import us.renbenix.april.module.jigsaw.data.item.PhotoItemData;
import us.renbenix.common.log.Logger;

public class LayoutDataMaker {
    /**
     * Names loaded into the recommended group; their position in this array is also their sort
     * order there.
     */
    private static final String[] templateNames = new String[]{
            "z2", "z1", "z25", "z24", "z37", "z269", "z44", "z45", "z89", "z75", "z230", "z243",
            "z7", "z12", "z8", "z29",
            "z268", "z28",
            "z14", "z10", "z15",
            "z11"};
    private static LayoutDataMaker instance = new LayoutDataMaker();

    //键为照片数加布局类型名，推荐模板只用布局类型名
    private Map<String, List<JigsawData>> templatesByType = new HashMap<>();
    /**
     * Both lookup maps gather originals from every load pass, and put overwrites, so a name or id
     * read twice keeps the last one loaded.
     */
    private Map<String, JigsawData> templatesByName = new HashMap<>();
    private Map<Integer, JigsawData> templatesById = new HashMap<>();
    /**
     * Read by indexOf in the sort; a name absent from this list gets -1 and would sort before
     * every listed name.
     */
    private List<String> templateOrder = new ArrayList<>();

    private LayoutDataMaker() {
        // 设置固定排序
        for (String name : templateNames) {
            templateOrder.add(name);
        }
    }

    /**
     * 设置相关模板的固定排序
     */
    private void sortRecommendedByOrder() {
        // Sorts the stored list in place, so clones made later by cloneTemplates come out in this
        // order; "z2" at index 0 comes before "z1" at index 1.
        List<JigsawData> list = templatesByType.get(LayoutType.TEMPLATE_RECOMMENDED.name());
        if (list != null) {
            Collections.sort(list, new Comparator<JigsawData>() {
                @Override
                public int compare(JigsawData lhs, JigsawData rhs) {
                    return compareItems(lhs, rhs);
                }

                public int compareItems(JigsawData lhs, JigsawData rhs) {
                    int indexA = templateOrder.indexOf(lhs.getName());
                    int indexB = templateOrder.indexOf(rhs.getName());
                    return indexA < indexB ? -1 : (indexA > indexB) ? 1 : 0;
                }
            });
        }
    }

    /**
     * Only the recommended type is mapped from the ratio; any other type is returned as passed.
     */
    public static LayoutType resolveLayoutType(LayoutType layoutType, float width, float height) {
        if (layoutType == LayoutType.TEMPLATE_RECOMMENDED) {
            return layoutTypeForRatio(width, height);
        }

        return layoutType;
    }

    public static LayoutType layoutTypeForRatio(float width, float height) {
        // Uses exact float equality, so the ratio must equal these literals, e.g. 0.56f matches
        // nothing and falls through to TEMPLATE_RECOMMENDED.
        if (width == 1f && height == 1f)
            return LayoutType.TEMPLATE_1_1;
        else if (width == 0.75f && height == 1f)
            return LayoutType.TEMPLATE_3_4;
        else if (width == 1f && height == 0.75f)
            return LayoutType.TEMPLATE_4_3;
        else if (width == 0.562f && height == 1f)
            return LayoutType.TEMPLATE_9_16;
        else if (width == 1f && height == 0.562f)
            return LayoutType.TEMPLATE_16_9;
        else
            return LayoutType.TEMPLATE_RECOMMENDED;
    }

    public static LayoutDataMaker getInstance() {
        return instance;
    }

    public void loadFromDb() {
        long s = System.currentTimeMillis();

        DbManager dbManager = x.getDb(new DbManager.DaoConfig().setDbName("pg_layout.db"));
        // These values are turned into the strings compared with the stored width and height, e.g.
        // 3 / 4f becomes "0.75" and 1f becomes "1".
        loadTemplates(1f, 1f, dbManager, LayoutType.TEMPLATE_1_1);
        loadTemplates(1f, 3 / 4f, dbManager, LayoutType.TEMPLATE_4_3);
        loadTemplates(3 / 4f, 1f, dbManager, LayoutType.TEMPLATE_3_4);
        loadTemplates(1f, .562f, dbManager, LayoutType.TEMPLATE_16_9);
        loadTemplates(.562f, 1f, dbManager, LayoutType.TEMPLATE_9_16);
        // Runs after the ratio groups, so its entries replace any same name or id in the lookup
        // maps.
        loadRecommended(dbManager);
        sortRecommendedByOrder();

        long time = System.currentTimeMillis() - s;
        Logger.log("LayoutDataMaker :loadDb: time = " + time);
    }

    public JigsawData getTemplateByName(List<Uri> photoUris, MetroItemData metroItem, int index,
                                        LayoutType layoutType, String templateName) {
        // An unknown name returns null; layoutType is not read here.
        JigsawData jigsawData = templatesByName.get(templateName);
        if (jigsawData != null) {
            //快速clone Model对象
            jigsawData = jigsawData.clone();
            replaceItemData(jigsawData, photoUris, metroItem, index);
        }
        return jigsawData;
    }

    public JigsawData getTemplateById(List<Uri> photoUris, int id,
                                      LayoutType layoutType, float w, float h, int photoCount) {
        JigsawData jigsawData = templatesById.get(id);
        if (jigsawData == null) {
            // An unknown id falls back to the first template of the resolved type for this photo
            // count, or to null when that type has none.
            List<JigsawData> jigsawDatas = cloneTemplates(photoCount, resolveLayoutType(layoutType, w, h));
            jigsawData = jigsawDatas == null || jigsawDatas.isEmpty() ? null : jigsawDatas.get(0);
        }
        if (jigsawData != null) {
            //快速clone Model对象
            jigsawData = jigsawData.clone();
            // URIs are assigned with photoUris.size() as the count, so photoUris must be non-null
            // here.
            JigsawFactory.assignUris(jigsawData, photoUris, false, true, photoUris.size());
        }
        return jigsawData;
    }

    public List<JigsawData> getTemplates(List<Uri> photoUris, MetroItemData metroItem,
                                         LayoutType layoutType, int photoCount) {
        // Index -1 makes replaceItemData put the metro item in the last slot of each template.
        return getTemplateList(photoUris, metroItem, -1, layoutType, photoCount);
    }

    public List<JigsawData> getTemplateList(List<Uri> photoUris, MetroItemData metroItem, int index,
                                            LayoutType layoutType, int photoCount) {
        List<JigsawData> jigsawDatas = cloneTemplates(photoCount, layoutType);
        // Null means no group exists for the key, which callers see as distinct from an empty
        // list.
        if (jigsawDatas == null) {
            return null;
        }

        for (int i = 0; i < jigsawDatas.size(); ++i) {
            JigsawData jigsawData = jigsawDatas.get(i);
            replaceItemData(jigsawData, photoUris, metroItem, index);
        }

        return jigsawDatas;
    }

    public void replaceItemData(JigsawData jigsawData, List<Uri> photoUris, MetroItemData metroItem, int index) {
        //填充图片
        JigsawFactory.assignUris(jigsawData, photoUris, false, true, photoUris.size());
        //复用图片，填充到最后一张
        if (index >= jigsawData.getJigsawItemDataList().size()) {
            // Example: with 3 items, index 5 and index -1 both end at slot 2, the last item.
            index = -1;
        }
        if (index == -1) {
            index = jigsawData.getJigsawItemDataList().size() - 1;
        }
        JigsawData.JigsawItemData item = jigsawData.getJigsawItemDataList().get(index);
        // A clone of metroItem, not the caller's object, goes into the slot, after taking the
        // replaced item's rectangle and all four border flags so it fills the same cell.
        MetroItemData itemData = metroItem.clone();
        itemData.setRectF(item.getRectF());
        itemData.setLeftBorder(item.isLeftBorder());
        itemData.setRightBorder(item.isRightBorder());
        itemData.setTopBorder(item.isTopBorder());
        itemData.setBottomBorder(item.isBottomBorder());
        jigsawData.getJigsawItemDataList().set(index, itemData);
    }

    public List<JigsawData> cloneTemplates(int photoCount, LayoutType layoutType) {
        // Key example: 3 photos with TEMPLATE_1_1 gives "3TEMPLATE_1_1", while the recommended key
        // ignores the photo count.
        String type = layoutType == LayoutType.TEMPLATE_RECOMMENDED ? layoutType.name() : photoCount + layoutType.name();
        List<JigsawData> jigsawDatas = templatesByType.get(type);
        List<JigsawData> result = null;
        if (jigsawDatas != null) {
            // A new list of clones is returned, so the stored list itself is never handed to
            // callers.
            result = new ArrayList<>();
            for (JigsawData jigsawData : jigsawDatas) {
                //快速clone Model对象
                result.add(jigsawData.clone());
            }
        }

        return result;
    }

    public List<JigsawData> getPhotoTemplates(List<Uri> photoUris,
                                              LayoutType layoutType, int photoCount) {
        List<JigsawData> jigsawDatas = cloneTemplates(photoCount, layoutType);
        List<JigsawData> result = null;
        if (jigsawDatas != null) {
            // Unlike replaceItemData, this fills every template in one call and inserts no metro
            // item.
            JigsawFactory.assignUrisToAll(jigsawDatas, photoUris, false, true);
            result = jigsawDatas;
        }

        return result;
    }

    private void loadRecommended(DbManager dbManager) {
        // Reads every listed name in one query; the order of the rows is fixed afterwards by
        // sortRecommendedByOrder.
        WhereBuilder condition = WhereBuilder.b("name", "in", templateNames);
        List<JigsawData> jigsawDatas = new ArrayList<>();
        try {
            List<TemplateEntity> templates = dbManager.selector(TemplateEntity.class).where(condition).findAll();
            if (templates != null) {
                for (TemplateEntity e : templates) {
                    JigsawData jigsawData = new JigsawData();
                    jigsawData.setWidth(Float.parseFloat(e.getWidth()));
                    jigsawData.setHeight(Float.parseFloat(e.getHeight()));
                    jigsawData.setBgColor(JigsawData.getDefaultBgColor());
                    jigsawData.setId(e.getId());
                    jigsawData.setRelativeTemplateName(e.getRelativeTemplateName());
                    jigsawData.setName(e.getName());
                    if (e.getLayoutType() != null) {
                        jigsawData.setLayoutType(JigsawData.JigsawLayoutType.valueOf(e.getLayoutType()));
                    }
                    jigsawDatas.add(jigsawData);
                    templatesByName.put(jigsawData.getName(), jigsawData);
                    templatesById.put(jigsawData.getId(), jigsawData);
                    WhereBuilder idCondition = WhereBuilder.b("parentId", "=", e.getId());
                    List<ItemEntity> items = dbManager.selector(ItemEntity.class).where(idCondition).findAll();
                    List<JigsawData.JigsawItemData> jigsawItemDatas = new ArrayList<>();
                    jigsawData.setJigsawItemDataList(jigsawItemDatas);
                    for (int i = 0; i < items.size(); ++i) {
                        ItemEntity item = items.get(i);
                        // Item ids are the 1-based position in the query result, combined with the
                        // template id by composeId.
                        int id = i + 1;

                        PhotoItemData itemData;
                        // Free layouts get a fixed shape, apectresizable layouts take the shape
                        // stored for the item, and all others use a plain PhotoItemData.
                        if (jigsawData.getLayoutType() == JigsawData.JigsawLayoutType.free) {
                            itemData = new FreePhotoItemData();
                            ((FreePhotoItemData) itemData).setShapeName("shape_0.png");
                        } else if (jigsawData.getLayoutType() == JigsawData.JigsawLayoutType.apectresizable) {
                            itemData = new FreePhotoItemData();
                            ((FreePhotoItemData) itemData).setShapeName(item.getShapeName());
                        } else {
                            itemData = new PhotoItemData();
                        }

                        itemData.setId(JigsawFactory.composeId(jigsawData.getId(), id));
                        RectF percentRect = new RectF();
                        itemData.setRectF(percentRect);

                        //格式：x,y,w,h，以模板宽高为单位
                        parseRect(percentRect, itemData, jigsawData.getWidth(), jigsawData.getHeight(), item.getRect());

                        jigsawItemDatas.add(itemData);
                    }
                }
                // Stored only when the query returns a list; after a DbException the recommended
                // key stays absent and cloneTemplates returns null for it.
                templatesByType.put(LayoutType.TEMPLATE_RECOMMENDED.name(), jigsawDatas);
            }
        } catch (DbException e1) {
            e1.printStackTrace();
        }
    }

    public static void parseRect(RectF percentRect, JigsawData.JigsawItemData itemData, float width, float height, String rect) {
        // Needs at least four comma-separated numbers: x, y, width and height, in template units.
        String[] values = rect.split(",");
        float[] value = new float[values.length];
        for (int i = 0; i < value.length; ++i) {
            value[i] = Float.parseFloat(values[i]);
        }
        //紧贴左边或上边时标记边框
        if (value[0] == 0 && itemData != null) {
            itemData.setLeftBorder(true);
        }
        if (value[1] == 0 && itemData != null) {
            itemData.setTopBorder(true);
        }

        // Dividing by the template size makes the rect relative, e.g. x 0.5 with width 1 gives
        // left 0.5, and y 0.375 with height 0.75 gives top 0.5.
        percentRect.left = value[0] * (1f / width);
        percentRect.top = value[1] * (1f / height);

        percentRect.right = percentRect.left + value[2] * (1f / width);
        percentRect.bottom = percentRect.top + value[3] * (1f / height);

        //四舍五入
        int x = Math.round(value[0] * 1000);
        int w = Math.round(value[2] * 1000);
        int r = Math.round(width * 1000);
        if (x + w == r || x + w == r - 1 || x + w == r + 1) {
            if (itemData != null) {
                itemData.setRightBorder(true);
            }
            percentRect.right = 1f;
        }
        int y = Math.round(value[1] * 1000);
        int h = Math.round(value[3] * 1000);
        int s = Math.round(height * 1000);
        if (y + h == s || y + h == s - 1 || y + h == s + 1) {
            if (itemData != null) {
                itemData.setBottomBorder(true);
            }
            percentRect.bottom = 1f;
        }
    }

    private void loadTemplates(float width, float height, DbManager dbManager, LayoutType type) {
        // Formats 1f as "1" rather than "1.0" so the text matches the stored width and height
        // strings.
        String w = width == 1f ? "1" : String.valueOf(width);
        String h = height == 1f ? "1" : String.valueOf(height);
        WhereBuilder condition = WhereBuilder.b("width", "=", w)
                .and("height", "=", h)
                .and("GroupName", "=", null);
        List<JigsawData> jigsawDatas = new ArrayList<>();
        // Collects the one- and two-item templates, which are later stored together under the
        // count-1 key.
        List<JigsawData> special = new ArrayList<>();
        try {

            int photoCount = 0;
            // Ordered by PhotoCount so templates with the same item count arrive next to each
            // other; a new group starts whenever the item count changes.
            List<TemplateEntity> templates = dbManager.selector(TemplateEntity.class).where(condition).orderBy("PhotoCount").findAll();
            if (templates != null) {
                for (TemplateEntity e : templates) {
                    JigsawData jigsawData = new JigsawData();
                    jigsawData.setWidth(Float.parseFloat(e.getWidth()));
                    jigsawData.setHeight(Float.parseFloat(e.getHeight()));
                    jigsawData.setBgColor(JigsawData.getDefaultBgColor());
                    jigsawData.setId(e.getId());
                    jigsawData.setRelativeTemplateName(e.getRelativeTemplateName());
                    jigsawData.setName(e.getName());
                    if (e.getLayoutType() != null) {
                        jigsawData.setLayoutType(JigsawData.JigsawLayoutType.valueOf(e.getLayoutType()));
                    }
                    templatesByName.put(jigsawData.getName(), jigsawData);
                    templatesById.put(jigsawData.getId(), jigsawData);
                    WhereBuilder idCondition = WhereBuilder.b("parentId", "=", e.getId());
                    List<ItemEntity> items = dbManager.selector(ItemEntity.class).where(idCondition).findAll();
                    // Trace for item counts 1,1,2,2,3: at the first 2 the single-item group goes
                    // into special; at the 3 the two-item group is added to special, special is
                    // stored under "1"+type and the two-item group under "2"+type.
                    if (items.size() != photoCount) {
                        //单图和双图模板合并存入照片数为1的分组
                        if (photoCount != 0 && photoCount != 1) {
                            if (photoCount == 2) {
                                special.addAll(jigsawDatas);
                                templatesByType.put(1 + type.name(), special);
                            }
                            templatesByType.put(photoCount + type.name(), jigsawDatas);
                        }

                        if (photoCount == 1) {
                            special.addAll(jigsawDatas);
                        }
                        //先清一下
                        photoCount = items.size();
                        jigsawDatas = new ArrayList<>();
                    }
                    jigsawDatas.add(jigsawData);

                    List<JigsawData.JigsawItemData> jigsawItemDatas = new ArrayList<>();
                    jigsawData.setJigsawItemDataList(jigsawItemDatas);
                    for (int i = 0; i < items.size(); ++i) {
                        ItemEntity item = items.get(i);
                        int id = i + 1;

                        PhotoItemData itemData;
                        if (jigsawData.getLayoutType() == JigsawData.JigsawLayoutType.free) {
                            itemData = new FreePhotoItemData();
                            ((FreePhotoItemData) itemData).setShapeName("shape_0.png");
                        } else if (jigsawData.getLayoutType() == JigsawData.JigsawLayoutType.apectresizable) {
                            itemData = new FreePhotoItemData();
                            ((FreePhotoItemData) itemData).setShapeName(item.getShapeName());
                        } else {
                            itemData = new PhotoItemData();
                        }

                        itemData.setId(JigsawFactory.composeId(jigsawData.getId(), id));
                        RectF percentRect = new RectF();
                        itemData.setRectF(percentRect);

                        //格式：x,y,w,h，以模板宽高为单位
                        parseRect(percentRect, itemData, jigsawData.getWidth(), jigsawData.getHeight(), item.getRect());

                        jigsawItemDatas.add(itemData);
                    }
                }
                // The last group is stored after the loop, since no later change of count triggers
                // it.
                templatesByType.put(photoCount + type.name(), jigsawDatas);
            }
        } catch (DbException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Each ratio pair shares one floatValue for the short side over the long side, e.g. both
     * TEMPLATE_4_3 and TEMPLATE_3_4 give 0.75.
     */
    public enum LayoutType {
        TEMPLATE_RECOMMENDED(null, 0f),
        TEMPLATE_1_1(new int[]{1, 1}, 1f),
        TEMPLATE_4_3(new int[]{4, 3}, 0.75f),
        TEMPLATE_3_4(new int[]{3, 4}, 0.75f),
        TEMPLATE_16_9(new int[]{16, 9}, 0.562f),
        TEMPLATE_9_16(new int[]{9, 16}, 0.562f);

        int[] value;
        float floatValue;

        LayoutType(int[] value, float floatValue) {
            this.value = value;
            this.floatValue = floatValue;
        }

        public String getValue() {
            // Formats the pair as a label, e.g. TEMPLATE_16_9 gives "16:9"; the recommended type
            // has no pair.
            return value == null ? "" : String.format("%d:%d", value[0], value[1]);
        }

        public float getFloatValue() {
            return floatValue;
        }

        public static LayoutType defaultTemplate() {
            return TEMPLATE_RECOMMENDED;
        }

        /**
         * True when the value matches none of the fixed ratios 1, 0.75 and 0.562; e.g. 0.75 gives
         * false and 0.6 gives true, and since the recommended 0f is skipped, 0 also gives true.
         */
        public static boolean isSpecialTemplate(float value) {
            boolean result = true;
            for (LayoutType type : LayoutType.values()) {
                if (type != LayoutType.TEMPLATE_RECOMMENDED && value == type.getFloatValue()) {
                    result = false;
                    break;
                }
            }

            return result;
        }
    }
}
