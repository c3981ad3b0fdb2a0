/*
 * Builds and rearranges the item models of a jigsaw collage: photos, icons, texts, metro blocks,
 * poster and puzzle pieces, and watermark texts. Template entries from metro, poster, water and
 * puzzle sources arrive as strings. They are parsed into rectangles ("x,y,w,h"), hex colors,
 * gravity codes and per-mille sizes, then wrapped in item objects that go into a JigsawData's item
 * list or its watermark list. When a collage switches templates, mergeItemIds, applyTemplateLayout
 * and updateViewWithItems match old and new photos by Uri and the metro block by type, re-keying
 * ids so the table view can replace, insert or reuse views. Every method is static and the class
 * holds no fields; screen size, weather and location come from the environment and location
 * singletons.
 */
package us.renbenix.april.module.jigsaw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.Gravity;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import us.renbenix.april.appbase.geometry.AppEnvironment;
import us.renbenix.april.appbase.geometry.CollectionTools;
import us.renbenix.april.module.R;
import us.renbenix.april.module.common.bitmap.ImageCache;
import us.renbenix.april.module.common.core.EnvironmentData;
import us.renbenix.april.module.common.core.LocationProvider;
import us.renbenix.april.module.edit.EditSession;
import us.renbenix.april.module.jigsaw.data.JigsawDataTools;
import us.renbenix.april.module.jigsaw.data.JigsawData;
import us.renbenix.april.module.jigsaw.data.font.FontSizeParser;
import us.renbenix.april.module.jigsaw.data.item.IconItemData;
import us.renbenix.april.module.jigsaw.data.item.MetroItemData;
import us.renbenix.april.module.jigsaw.data.item.PhotoItemData;
import us.renbenix.april.module.jigsaw.data.item.PosterIconItemData;
import us.renbenix.april.module.jigsaw.data.item.PosterPhotoItemData;
import us.renbenix.april.module.jigsaw.data.item.PosterStickerItemData;
import us.renbenix.april.module.jigsaw.data.item.PosterTextPhotoItemData;
import us.renbenix.april.module.jigsaw.data.item.TextItemData;
import us.renbenix.april.module.jigsaw.data.item.WatermarkTextItemData;
import us.renbenix.april.module.jigsaw.tableview.JigsawAnimationPhotoTableView;
import us.renbenix.april.module.jigsaw.tableview.JigsawSpliceTableView;
import us.renbenix.april.module.jigsaw.view.JigsawScrollableView;
import us.renbenix.april.module.layout.data.LayoutDataMaker;
import us.renbenix.april.module.puzzletogether.PuzzleResourcePath;
import us.renbenix.april.module.puzzletogether.template.PuzzleTemplate;
import us.renbenix.april.module.splicing.SpliceDataManager;
import us.renbenix.april.module.splicing.data.Water;
import us.renbenix.april.module.util.BitmapComposer;
import us.renbenix.april.module.util.TextFormatter;
import us.renbenix.april.module.util.WeatherDrawables;
import us.renbenix.common.log.Logger;
import us.renbenix.location.data.PGLocation;
import us.renbenix.resource.font.PGFontAPI;
import us.renbenix.resource.font.model.PGFontResItem;
import us.renbenix.resource.lib.PGProductResMgr;
import us.renbenix.resource.metro.PGMetroAPI;
import us.renbenix.resource.metro.model.PGMetroItem;
import us.renbenix.resource.metro.model.PGMetroResItem;
import us.renbenix.resource.poster.model.PGPosterData;
import us.renbenix.resource.poster.model.PGPosterFont;
import us.renbenix.resource.poster.model.PGPosterItem;
import us.renbenix.resource.poster.model.PGPosterResItem;
import us.renbenix.weather.data.base.Sky;
import us.renbenix.weather.data.base.Weather;

/**
 * 工厂类
 */
public class JigsawFactory {

    /**
     * 生成一个id
     */
    public static int composeId(int seed, int id) {
        // Puts the seed above four decimal digits: seed 3 and id 12 give 30012. An id of 10000 or
        // more spills into the seed part (3 and 12345 give 42345), and seeds above about 214748
        // overflow int.
        return seed * 10000 + id;
    }

    /**
     * 生成一个id，只保留原id的后四位
     */
    public static int composeWrappedId(int seed, int id) {
        // Because id % 10000 drops any earlier seed, wrapping an already composed id re-seeds it:
        // composeWrappedId(5, 30012) gives 50012. A negative id keeps a negative remainder, as
        // Java's % does.
        return seed * 10000 + id % 10000;
    }

    /**
     * Frame is "x,y,w,h" as parsed by parseRectF. Each flip flag counts as set for any value other
     * than the exact string "0", null included.
     */
    public static PhotoItemData fillPhotoItemData(PhotoItemData photoItemData, String frame, String filter, String horFlip,
							   							  String verFlip) {
    	photoItemData.setRectF(parseRectF(frame));
        photoItemData.setFilter(filter);
        photoItemData.setMirror(!"0".equals(horFlip));
        photoItemData.setTurn(!"0".equals(verFlip));
        return photoItemData;
    }
    /**
     * Chooses the model by itemType: "photo", "icon", "text" or "textModify"; any other type
     * returns null, which createMetroItemData simply skips. With a session, weather and location
     * come from its environment; without one, they come from the LocationProvider singleton.
     */
    public static JigsawData.JigsawItemData createJigsawItem(PGMetroItem metroItem, String layoutType,
                                                             float jigsawWidth, float jigsawHeight,
                                                             EditSession session) {
        JigsawData.JigsawItemData itemData = null;
        if ("photo".equals(metroItem.itemType)) {
            PhotoItemData data = new PhotoItemData();
            fillPhotoItemData(data, metroItem.frame, metroItem.filter, metroItem.horFlip, metroItem.verFlip);
            itemData = data;
        } else if ("icon".equals(metroItem.itemType)) {
            IconItemData data = new IconItemData();
            data.setRectF(parseRectF(metroItem.frame));
            // The weather drawable name is derived from the template's iconPath together with the
            // current sky state, so one template entry shows a different icon per weather.
            if ("weather".equals(metroItem.dataType)) {

                // Without a session the weather the app knows gives the icon, clear day when none.
                Sky sky = null;
                if (session != null) {
                    EnvironmentData environmentData = session.getEnvironment();
                    // This chain needs the session's environment, weather and forecast to be
                    // non-null, otherwise it throws NullPointerException; only the session-less
                    // branch falls back to a clear day.
                    sky = environmentData.getWeather().getForecast().getSky();
                    data.setIcon(PGMetroAPI.getInstance().getMetroIcon(
                            WeatherDrawables.getWeatherDrawableName(metroItem.iconPath, sky)));

                } else {
                    Weather known = LocationProvider.getInstance().getWeather();
                    sky = known != null ? known.getForecast().getSky() : Sky.CLEAR_DAY;
                    data.setIcon(PGMetroAPI.getInstance().getMetroIcon(
                            WeatherDrawables.getWeatherDrawableName(metroItem.iconPath, sky)));
                }
            } else if ("icon".equals(metroItem.dataType) && metroItem.iconPath != null) {
                data.setIcon(PGMetroAPI.getInstance().getMetroIcon(metroItem.iconPath));
            }
            itemData = data;
        } else if ("text".equals(metroItem.itemType) || "textModify".equals(metroItem.itemType)) {
            TextItemData data = new TextItemData();
            // Both text types are built the same way; "textModify" only marks the text as
            // clickable.
            if ("textModify".equals(metroItem.itemType)) {
            	data.setClick(true);
            }
            // A malformed or null color (parseHexColor turns null into "#null") is logged and the
            // default text color is kept, instead of failing the whole item.
            try {
            	data.setTextColor(parseHexColor(metroItem.textColor));
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            if (metroItem.fontSize != null) {
            	data.setSizeRate(FontSizeParser.parse(metroItem.fontSize));
            }
            data.setRectF(parseRectF(metroItem.frame));
            PGFontResItem item = getFontResItem(metroItem.font);
            data.setFontResItem(item);
            // Alignment codes: verAlign "0", "1", "2" mean top, centre, bottom; horAlign "0", "1",
            // "2" mean left, centre, right, and "3" turns on justification while horizontal
            // gravity stays LEFT. Unknown or null codes keep TOP|LEFT. For example, verAlign "1"
            // with horAlign "2" gives CENTER_VERTICAL|RIGHT.
            int verticalGravity = Gravity.TOP;
            int horizontalGravity = Gravity.LEFT;
            if ("0".equals(metroItem.verAlign)) {
                verticalGravity = Gravity.TOP;
            } else if ("1".equals(metroItem.verAlign)) {
                verticalGravity = Gravity.CENTER_VERTICAL;
            } else if ("2".equals(metroItem.verAlign)) {
                verticalGravity = Gravity.BOTTOM;
            }
            if ("0".equals(metroItem.horAlign)) {
                horizontalGravity = Gravity.LEFT;
            } else if ("1".equals(metroItem.horAlign)) {
                horizontalGravity = Gravity.CENTER_HORIZONTAL;
            } else if ("2".equals(metroItem.horAlign)) {
                horizontalGravity = Gravity.RIGHT;
            } else if ("3".equals(metroItem.horAlign)) {
            	data.setTextJustify(true);
            }
            data.setGravity(verticalGravity | horizontalGravity);
            Weather weather = null;
            PGLocation location = null;
            if (session != null) {
                EnvironmentData environmentData = session.getEnvironment();
                weather = environmentData.getWeather();
                location = environmentData.getLocation();
            } else {
                weather = LocationProvider.getInstance().getWeather();
                location = LocationProvider.getInstance().getLocation();
            }
            // The shown text is resolved from the template text by dataType, so date, weather and
            // location entries are filled in when the item is built, not when it is drawn.
            data.setContent(resolveTextContent(metroItem.dataType, metroItem.text, weather, location));
            itemData = data;
        }
        return itemData;
    }

    /**
     * Takes the digits without a leading '#': "FFFFFF" gives white and "80000000" half-transparent
     * black. A malformed value throws IllegalArgumentException to the caller.
     */
    public static int parseHexColor(String text) {
        return Color.parseColor("#" + text);
    }

    /**
     * The background color is parsed without a catch, so a bad background aborts the whole block.
     * Each child entry is built through createJigsawItem with layout type "metro"; icon children
     * replace one another so the last icon wins, text children are kept in template order, and
     * photo or null results are dropped.
     */
    public static MetroItemData createMetroItemData(PGMetroResItem metroResItem, float jigsawWidth, float jigsawHeight, EditSession session) {
    	MetroItemData metroItemData = new MetroItemData();
    	metroItemData.setBgColor(parseHexColor(metroResItem.background));
    	List<TextItemData> textDatas = new ArrayList<TextItemData>();
    	metroItemData.setTextDataList(textDatas);
        for (int j = 0; j < metroResItem.items.size(); j++) {
            PGMetroItem item = metroResItem.items.get(j);
            JigsawData.JigsawItemData data = JigsawFactory.createJigsawItem(item, "metro",
                    jigsawWidth, jigsawHeight, session);

            if (data instanceof IconItemData) {
            	metroItemData.setIconItemData((IconItemData) data);
            } else if (data instanceof TextItemData) {
            	textDatas.add((TextItemData) data);
            }
        }
        metroItemData.setGuid(metroResItem.guid);
        return metroItemData;
    }

    /**
     * Converts "x,y,w,h" into edges: "0.1,0.2,0.5,0.3" gives left 0.1, top 0.2, right 0.6, bottom
     * 0.5. Fewer than four fields throw ArrayIndexOutOfBoundsException, non-numbers
     * NumberFormatException, and null text NullPointerException.
     */
    public static RectF parseRectF(String text) {
        String[] splits = text.split(",");
        RectF rect = new RectF();
        rect.left = Float.parseFloat(splits[0]);
        rect.top = Float.parseFloat(splits[1]);
        rect.right = rect.left + Float.parseFloat(splits[2]);
        rect.bottom = rect.top + Float.parseFloat(splits[3]);
        return rect;
    }

    /**
     * Fills a fresh RectF through LayoutDataMaker.parseRect from the frame string and jigsaw size;
     * createWatermarkTextData passes a null item here.
     */
    public static RectF layoutItemRect(JigsawData.JigsawItemData data, float jigsawWidth, float jigsawHeight,
                                       String content) {
        RectF rect = new RectF();
        LayoutDataMaker.parseRect(rect, data, jigsawWidth, jigsawHeight, content);
        return rect;
    }
    
    /**
     * Scales the frame about its centre by widthScale and heightScale, divides the vertical
     * half-extent by the content aspect ratio (height over width), rounds it to a pixel Rect in
     * content space, clamps it, and returns it as fractions of the view size. For example, frame
     * "0.4,0.4,0.2,0.2" with scales "1" and content 1000x2000 (ratio 2) gives left 0.4, right 0.6,
     * top 0.45 and bottom 0.55 before the pixel step.
     */
    public static RectF computeLayoutRect(float viewWidth, float viewHeight, float contentWidth, float contentHeight, 
    		String text, String widthScale, String heightScale) {
		float wst = Float.parseFloat(widthScale);
		float hst = Float.parseFloat(heightScale);
		float jigsawRatio = contentHeight / contentWidth;
		String[] splits = text.split(",");
		float numbers[] = new float[splits.length];
		for (int i = 0; i < numbers.length; i++) {
			numbers[i] = Float.parseFloat(splits[i]);
		}
		RectF rect = new RectF(numbers[0], numbers[1], numbers[0] + numbers[2], numbers[1] + numbers[3]);
		PointF center = new PointF(rect.centerX(), rect.centerY());
		RectF rectF = new RectF();
		float ww = rect.width() * wst;
		float hh = rect.height() * hst;
		rectF.left = center.x - ww * 0.5f;
		rectF.top = center.y - hh * 0.5f / jigsawRatio;
		rectF.right = center.x + ww * 0.5f;
		rectF.bottom = center.y + hh * 0.5f / jigsawRatio;

		// Content width and height are truncated to int here, and the clamped pixel rect is then
		// divided by the view size, not the content size, so the result is relative to the view
		// that shows it.
		Rect r = JigsawDataTools.toRect((int) contentWidth, (int) contentHeight, rectF);
		AppEnvironment.clampToScreen(r);
		rectF.left = r.left / viewWidth;
		rectF.top = r.top / viewHeight;
		rectF.right = r.right / viewWidth;
		rectF.bottom = r.bottom / viewHeight;
		return rectF;
    }
    
    /**
     * Each further watermark is moved 10 pixels right and down per index, measured in screen-width
     * units from the centre 0.5. With a 1000-pixel screen, index 2 gives tx = ty = 0.52. Both axes
     * use the screen width.
     */
    public static WatermarkTextItemData createWatermarkText(Context context, int index, JigsawSpliceTableView jigsawSpliceTableView) {
        float tx = (index * (10f / AppEnvironment.getInstance().getScreenWidth())) + 0.5f;
        float ty = 0.5f + (index * (10f / AppEnvironment.getInstance().getScreenWidth()));
        if (jigsawSpliceTableView != null) {

            // With a splice table, ty is reduced by the table point found at that ratio, expressed
            // as a fraction of the table height.
            Point point = jigsawSpliceTableView.getPointAtRatio(ty);
            ty -= (float) point.y / jigsawSpliceTableView.getTableViewHeight();
        }
        WatermarkTextItemData textItemData = new WatermarkTextItemData();
        textItemData.setZoom(1f);
        textItemData.setTranslateX(tx);
        textItemData.setTranslateY(ty);
        textItemData.setTextSize(0.07f);
        textItemData.setTextColor(Color.WHITE);
        textItemData.setText(context.getResources().getString(R.string.edit_modify_text));
        textItemData.setFrameOffsetX(0.03f);
        textItemData.setFrameOffsetY(0.03f);
        textItemData.setDirection(0);
        
        return textItemData;
    }
    /**
     * The sticker is a square whose side is 15% of the shorter screen side, stored as fractions of
     * the jigsaw width and height, centred, then lifted by index/jigsawHeight. With a 1080x1920
     * screen and a 1080x1440 jigsaw, the frame is 0.15 by 0.1125, left 0.425, top 0.44375 minus
     * index/1440.
     */
    public static PosterStickerItemData createPosterSticker(String icon, float jigsawWidth, float jigsawHeight, int index) {
    	PosterStickerItemData posterSticker = new PosterStickerItemData();
    	posterSticker.setScale(1f);
    	posterSticker.setIcon(icon);
    	
    	int screenWidth = AppEnvironment.getInstance().getScreenWidth();
    	int screenHeight = AppEnvironment.getInstance().getScreenHeight();
    	float viewWidth = screenWidth < screenHeight ? screenWidth : screenHeight;
    	float frameWidth = viewWidth * 0.15f / jigsawWidth;
    	float frameHeight = viewWidth * 0.15f / jigsawHeight;
    	RectF rect = new RectF();
    	rect.left = (1f - frameWidth) * 0.5f;
    	rect.right = rect.left + frameWidth;
    	rect.top = (1f - frameHeight) * 0.5f
    			- index / jigsawHeight;
    	rect.bottom = rect.top + frameHeight;
    	posterSticker.setRectF(rect);
    	
    	// A random offset of up to 60% of the frame size on each axis keeps stickers added in a
    	// row from landing on the same spot.
    	float tx = AppEnvironment.getInstance().randomFloat(-frameWidth * 0.6f, frameWidth * 0.6f);
    	float ty = AppEnvironment.getInstance().randomFloat(-frameHeight * 0.6f, frameHeight * 0.6f);
    	posterSticker.setTranslateX(tx);
    	posterSticker.setTranslateY(ty);
    	
    	return posterSticker;
    }
    public static PGFontResItem getFontResItem(String guid) {
    	return PGFontAPI.getInstance().getResItem(guid);
    }
    /**
     * Uris are returned in view order, one per view holding photo data; other views are skipped,
     * and a photo without a Uri adds null.
     */
    public static List<Uri> collectPhotoUrisFromViews(List<JigsawScrollableView> jigsawViews) {
    	 List<Uri> uris = new ArrayList<Uri>();
         for (int i = 0; i < jigsawViews.size(); i++) {
     		if (jigsawViews.get(i).getJigsawItemData() instanceof PhotoItemData) {
     			uris.add(((PhotoItemData) jigsawViews.get(i).getJigsawItemData()).getUri());
     		}
     	}
         return uris;
    }
    /**
     * Same walk as collectPhotoUrisFromViews, but over the model list, so it works before any
     * views exist.
     */
    public static List<Uri> collectPhotoUris(JigsawData jigsawData) {
   	 List<Uri> uris = new ArrayList<Uri>();
     for (int i = 0; i < jigsawData.getJigsawItemDataList().size(); i++) {
 		if (jigsawData.getJigsawItemDataList().get(i) instanceof PhotoItemData) {
 			uris.add(((PhotoItemData) jigsawData.getJigsawItemDataList().get(i)).getUri());
 		}
 	}
     return uris;
    }
    /**
     * A null jigsaw counts as zero photos.
     */
    public static int countPhotoItems(JigsawData jigsaw) {
    	int photoItems = 0;
        if (jigsaw != null) {
            for (JigsawData.JigsawItemData item : jigsaw.getJigsawItemDataList()) {
                if (item instanceof PhotoItemData) {
                    photoItems++;
                }
            }
        }
        return photoItems;
    }
    /**
     * Only a strictly positive edge rate counts; zero or negative means no edge.
     */
    public static boolean hasEdgeRate(JigsawData jigsawData) {
        return jigsawData.getEdgeRate() > 0;
    }
    /**
     * Returns the first metro block in list order, or null when there is none.
     */
    public static MetroItemData findMetroItem(JigsawData jigsawData) {
    	MetroItemData item = null;
    	for (JigsawData.JigsawItemData itemData : jigsawData.getJigsawItemDataList()) {
    		if (itemData instanceof MetroItemData) {
    			item = (MetroItemData) itemData;
    			break;
    		}
    	} 
    	return item;
    }
    /**
     * Returns the list position of the first metro block, or -1 when there is none.
     */
    public static int indexOfMetroItem(JigsawData jigsawData) {
    	int index = -1;
    	for (int i = 0; i < jigsawData.getJigsawItemDataList().size(); i++) {
    		if (jigsawData.getJigsawItemDataList().get(i) instanceof MetroItemData) {
    			index = i;
    			break;
    		}
    	}
    	return index;
    }
    /**
     * Picks an update by comparing the new item count with the current view count: fewer items
     * removes one view, more inserts one, and an equal count hands every item to addItems. In each
     * map, the key is the id of an existing view and the value is the new item data that view
     * should show.
     */
    public static void updateViewWithItems(JigsawAnimationPhotoTableView jigsawAnimationPhotoTableView, 
    		JigsawData oldJigsawData, JigsawData newJigsaw, int width, int height, Context context) {
    	if (newJigsaw.getJigsawItemDataList().size() < jigsawAnimationPhotoTableView.getJigsawViewGroupList().size()) {
            // Photo keys are composeWrappedId(old jigsaw id, new item id) and metro keys are the
            // new id as is; a view whose id is not among the keys is treated as the one being
            // removed.
            Map<Integer, JigsawData.JigsawItemData> additionalItems = new HashMap<Integer, JigsawData.JigsawItemData>();
            for (JigsawData.JigsawItemData itemData : newJigsaw.getJigsawItemDataList()) {
                if (itemData instanceof PhotoItemData) {
                    additionalItems.put(composeWrappedId(oldJigsawData.getId(), itemData.getId()), itemData);
                } else if (itemData instanceof MetroItemData) {
                	additionalItems.put(itemData.getId(), itemData);
                }
            }
            // Only the first view without a key is destroyed, so one call removes one view; if
            // every view has a key, -1 is passed on.
            int destroyJigsawId = -1;
            for (JigsawScrollableView jigsawViewGroup : jigsawAnimationPhotoTableView.getJigsawViewGroupList()) {
                if (!additionalItems.containsKey(jigsawViewGroup.getJigsawItemData().getId())) {
                    destroyJigsawId = jigsawViewGroup.getJigsawItemData().getId();
                    break;
                }
            }
            jigsawAnimationPhotoTableView.replaceItem(additionalItems, destroyJigsawId, 
            		JigsawItemViewMaker.create(context, width, height), newJigsaw);
        } else if (newJigsaw.getJigsawItemDataList().size() > jigsawAnimationPhotoTableView.getJigsawViewGroupList().size()) {
    		// Each new photo claims the first old photo with an equal Uri that has not been
    		// claimed yet, so two copies of one Uri map to two distinct old items. A new metro
    		// block maps to the first old metro block. The key is always the old item's id.
    		Map<Integer, JigsawData.JigsawItemData> additionalItems = new HashMap<Integer, JigsawData.JigsawItemData>();
    		int insertIndex = -1;
            for (int i = 0; i < newJigsaw.getJigsawItemDataList().size(); i++) {
            	// "unmatched" stays true when no old item claimed this new item. Items that are
            	// neither photo nor metro always stay true.
            	boolean unmatched = true;
            	JigsawData.JigsawItemData nd = newJigsaw.getJigsawItemDataList().get(i);
            	if (nd instanceof PhotoItemData) {
            		for (JigsawData.JigsawItemData od : jigsawAnimationPhotoTableView.getJigsawData().getJigsawItemDataList()) {
            			// The old photo's Uri is dereferenced here, so an old photo without a Uri
            			// throws NullPointerException.
            			if (od instanceof PhotoItemData && ((PhotoItemData) od).getUri().equals(((PhotoItemData) nd).getUri())) {
            				if (!additionalItems.containsKey(od.getId())) {
            					additionalItems.put(od.getId(), nd);
            					unmatched = false;
            					break;
            				}
            			}
            		}
            	} else if (nd instanceof MetroItemData) {
        			for (JigsawData.JigsawItemData od : jigsawAnimationPhotoTableView.getJigsawData().getJigsawItemDataList()) {
            			if (od instanceof MetroItemData) {
            				additionalItems.put(od.getId(), nd);
            				unmatched = false;
            				break;
            			}
            		}
            	}

                // Later unmatched items overwrite earlier ones, so insertIndex ends as the last
                // unmatched position. With old photos A, B and new photos A, C, B, only C is
                // unmatched and insertIndex is 1.
                if (unmatched) {
                    insertIndex = i;
                }
            }
            // When every new item matched an old one, nothing is inserted and the mismatch is only
            // logged.
            if (insertIndex != -1) {
            	jigsawAnimationPhotoTableView.insertItem(additionalItems, insertIndex, 
            			JigsawItemViewMaker.create(context, width, height), newJigsaw);
            } else {
                Logger.error("layoutMenu addJigsaw, the position is error");
            }
        } else {
            // Equal counts reuse the keying of the removal branch: photos by wrapped id under the
            // old jigsaw id, metro by its own id.
            Map<Integer, JigsawData.JigsawItemData> additionalItems = new HashMap<Integer, JigsawData.JigsawItemData>();
            for (JigsawData.JigsawItemData model : newJigsaw.getJigsawItemDataList()) {
                if (model instanceof PhotoItemData) {
                	additionalItems.put(composeWrappedId(oldJigsawData.getId(), model.getId()), model);
                } else if (model instanceof MetroItemData) {
                	additionalItems.put(model.getId(), model);
                }
            }
            jigsawAnimationPhotoTableView.addItems(additionalItems, 
            		JigsawItemViewMaker.create(context, width, height), newJigsaw);
        }
    }
    /**
     * Returns the first photo in list order, or null when the jigsaw has none.
     */
    public static PhotoItemData findPhotoItem(JigsawData jigsaw) {
    	PhotoItemData photoItemData = null;
        for (JigsawData.JigsawItemData itemData : jigsaw.getJigsawItemDataList()) {
            if (itemData instanceof PhotoItemData) {
            	photoItemData = (PhotoItemData) itemData;
                break;
            }
        }
        return photoItemData;
    }
    /**
     * Weather and location entries use the template text as a format for the given data, which
     * callers may pass as null. Date entries use the current time. "text" and any other or null
     * dataType return the template text unchanged.
     */
    public static String resolveTextContent(String dataType, String text, Weather weather, PGLocation location) {
    	if ("weather".equals(dataType)) {
    		return TextFormatter.formatWeather(weather, text);
    	} else if ("location".equals(dataType)) {
    		return TextFormatter.formatLocation(location, text);
    	} else if ("date".equals(dataType)) {
    		return TextFormatter.formatDate(new Date(), text);
    	} else if ("text".equals(dataType)) {
    		return text;
    	}
    	return text;
    }
	/**
	 * Compares every photo with the first one. With a filter, each photo needs the same filter
	 * name and the same opacity; without one, every photo must also have no filter, and opacity is
	 * not compared. No photos, or a single photo, give true. For example, filters "a"/80, "a"/80,
	 * "a"/100 give false.
	 */
	public static boolean isFilterUniform(JigsawData jigsaw) {
    	boolean uniformed = true;
    	PhotoItemData itemData = JigsawFactory.findPhotoItem(jigsaw);
        if (itemData != null) {
            String filter = itemData.getFilter();
        	int opacity = itemData.getOpacity();
            if (filter != null) {
                for (JigsawData.JigsawItemData other : jigsaw.getJigsawItemDataList()) {
                    if (other instanceof PhotoItemData) {
                    	PhotoItemData otherPhoto = (PhotoItemData) other;
                    	if (otherPhoto.getFilter() == null
								|| !otherPhoto.getFilter().equals(filter)
								|| opacity != otherPhoto.getOpacity()) {
                        	uniformed = false;
                            break;
                        }
                    }
                }
            } else {
                for (JigsawData.JigsawItemData other : jigsaw.getJigsawItemDataList()) {
                    if (other instanceof PhotoItemData) {
                    	PhotoItemData otherPhoto = (PhotoItemData) other;
                    	if (otherPhoto.getFilter() != null) {
                        	uniformed = false;
                            break;
                        }
                    }
                }
            }
        }
        return uniformed;
    }
    /**
     * Gives old items the ids of their counterparts in the new template and takes the new jigsaw
     * id. Photos pair by equal Uri and the metro block pairs with any new metro block. Each new
     * item is removed from the cloned list once it is paired, so it is paired only once. Unpaired
     * old items are re-seeded: with new jigsaw id 5, an old id 30012 becomes 50012.
     */
    public static void mergeItemIds(JigsawData jigsawData, JigsawData newJigsawData) {
        JigsawData remaining = newJigsawData.clone();

        jigsawData.setId(remaining.getId());
        for (JigsawData.JigsawItemData odata : jigsawData.getJigsawItemDataList()) {

            Iterator<JigsawData.JigsawItemData> iterator = remaining.getJigsawItemDataList().iterator();
            boolean found = false;
            while (iterator.hasNext()) {
                JigsawData.JigsawItemData ndata = iterator.next();
                // For an old photo, every new item that is not metro is cast to PhotoItemData, so
                // the new list is expected to hold only photos and metro blocks. An old item of
                // any other type matches nothing and gets a wrapped id.
                if (odata instanceof PhotoItemData) {
                	PhotoItemData op = (PhotoItemData) odata;
                    if (ndata instanceof MetroItemData) {
                        continue;
                    }
                    PhotoItemData np = (PhotoItemData) ndata;
                    if (!op.getUri().equals(np.getUri())) {
                        continue;
                    }
                    found = true;
                    op.setId(ndata.getId());
                    iterator.remove();
                    break;
                } else if (odata instanceof MetroItemData) {
                    if (!(ndata instanceof MetroItemData)) {
                        continue;
                    }
                    found = true;
                    odata.setId(ndata.getId());
                    iterator.remove();
                    break;
                }
            }
            if (!found) {
                odata.setId(composeWrappedId(remaining.getId(), odata.getId()));
            }
        }
    }
    /**
     * Rebuilds the old item list in the new template's order. New metro blocks are taken as they
     * are. Each new photo pulls the first old photo with an equal Uri, which keeps its own image
     * and matrix but takes the new rect and border flags. New photos without a match and old
     * photos left over are dropped. Non-metro old items are cast to PhotoItemData.
     */
    public static void applyTemplateLayout(JigsawData jigsawData, JigsawData newJigsawData, int width, int height) {
		jigsawData.setName(newJigsawData.getName());
        jigsawData.setRelativeTemplateName(newJigsawData.getRelativeTemplateName());
        List<JigsawData.JigsawItemData> newItemDataList = new ArrayList<JigsawData.JigsawItemData>();
        for (JigsawData.JigsawItemData nd : newJigsawData.getJigsawItemDataList()) {
            if (nd instanceof MetroItemData) {
            	newItemDataList.add(nd);
            } else if (nd instanceof PhotoItemData) {
            	PhotoItemData nnd = (PhotoItemData) nd;
            	for (Iterator<JigsawData.JigsawItemData> it = jigsawData.getJigsawItemDataList().iterator(); it.hasNext(); ) {
            		JigsawData.JigsawItemData od = it.next();
            		if (od instanceof MetroItemData) {
            			continue;
            		}
                	PhotoItemData ood = (PhotoItemData) od;
                	if (ood.getUri().equals(nnd.getUri())) {
                		// copy
                		Rect rect = JigsawDataTools.toRect(width, height, nnd.getRectF());
                		// Small photos are read from the memory cache and others from the disk
                		// cache, the same bitmap source the old matrix was made for.
                		Bitmap bitmap = ood.isSmall() ? 
                				ImageCache.getInstance().getMemoryBitmap(ood.getUri()) : ImageCache.getInstance().getDiskBitmap(ood.getUri());
						Matrix matrix = JigsawDataTools.fillMatrix(bitmap, ood.getMatrix(), rect.width(), rect.height());
						ood.setMatrix(matrix);
                		ood.setRectF(nnd.getRectF());
                		ood.setLeftBorder(nnd.isLeftBorder());
                		ood.setRightBorder(nnd.isRightBorder());
                		ood.setTopBorder(nnd.isTopBorder());
                		ood.setBottomBorder(nnd.isBottomBorder());
                		newItemDataList.add(ood);
                        // Removing the matched old photo keeps a second new photo with the same
                        // Uri from reusing it; that one pairs with the next old photo with the
                        // same Uri.
                        it.remove();
                		break;
                	}
            	}
            }
        }
        jigsawData.setJigsawItemDataList(newItemDataList);
	}
    
    /**
     * The size of uris is the modulus for each jigsaw, so every layout in the list cycles through
     * the same uris from the start; an empty list throws ArithmeticException at the first photo.
     */
    public static void assignUrisToAll(List<JigsawData> jigsaws, List<Uri> uris, boolean useDefaultFilter, boolean reset) {
        int size = uris.size();
        for (JigsawData jigsaw : jigsaws) {
        	assignUris(jigsaw, uris, useDefaultFilter, reset, size);
        }
    }

    /**
     * Uris are picked by the index over the photo items alone, modulo assignSize. For example, 3
     * uris and items [photo, metro, photo, photo] give the photos uris 0, 1 and 2. An assignSize of
     * zero throws ArithmeticException as soon as a photo is reached.
     */
    public static void assignUris(JigsawData jigsaw, List<Uri> uris, boolean useDefaultFilter, boolean reset, int assignSize) {
        List<JigsawData.JigsawItemData> itemDataList = jigsaw.getJigsawItemDataList();
        int itemDataSize = CollectionTools.sizeOf(itemDataList);
        CollectionTools.sizeOf(uris);
        int photoIndex = 0;
        for (int i = 0; i < itemDataSize; i++) {
        	JigsawData.JigsawItemData data = itemDataList.get(i);
            if (data instanceof PhotoItemData) {
            	PhotoItemData model = (PhotoItemData) data;
                if (reset) {
                	// A reset replaces the pan and zoom with an identity matrix.
                	model.setMatrix(new Matrix());
                }
                Uri oldUri = model.getUri();
                Uri newUri = uris.get(photoIndex++ % assignSize);
                model.setUri(newUri);
                // The filter is cleared and opacity set to 100 only when default filters are asked
                // for and the photo actually changed; a photo that had no Uri throws
                // NullPointerException here.
                if (useDefaultFilter && !oldUri.equals(newUri)) {
                	model.setFilter(null);
                	model.setOpacity(100);
                }
            }
        }
    }
    /**
     * Width, height, background, name and layout type come from the poster. The type must be the
     * exact name of a JigsawLayoutType constant, otherwise valueOf throws
     * IllegalArgumentException. The output bitmap size is computed before any item is built,
     * because watermark text sizing needs it.
     */
    public static JigsawData createPosterJigsaw(PGPosterData posterData, PGPosterResItem folderItemInfo) {
    	JigsawData jigsaw = new JigsawData();
    	jigsaw.setWidth(Float.parseFloat(posterData.width));
    	jigsaw.setHeight(Float.parseFloat(posterData.height));
    	jigsaw.setBgColor(new JigsawData.BackgroundColor(Color.parseColor("#" + posterData.bg)));
    	jigsaw.setName(posterData.guid);
    	jigsaw.setLayoutType(JigsawData.JigsawLayoutType.valueOf(posterData.type));
    	
    	int[] bitmapSize = BitmapComposer.getBitmapSize(jigsaw);
    	List<JigsawData.JigsawItemData> jigsawItemDataList = new ArrayList<JigsawData.JigsawItemData>();
    	for (int i = 0; i < posterData.items.size(); i++) {
    		PGPosterItem item = posterData.items.get(i);
    		Object object = JigsawFactory.createPosterItem(item, jigsaw, folderItemInfo, bitmapSize[0], bitmapSize[1]);
    		// createPosterItem returns either a layout item or a watermark text. Layout items go
    		// to the item list in template order, watermark texts go to the watermark list, and
    		// null results, including unknown types, are skipped.
    		if (object != null) {
    			if (object instanceof JigsawData.JigsawItemData) {
        			jigsawItemDataList.add((JigsawData.JigsawItemData) object);
				} else if (object instanceof WatermarkTextItemData) {
					jigsaw.getJigsawWaterMarkItemDataList().add((WatermarkTextItemData) object);
				}
    		}
    	}
    	jigsaw.setJigsawItemDataList(jigsawItemDataList);
    	return jigsaw;
    }
    /**
     * Photo entries return through result, while text, textModify, iconModify and icon/icon return
     * early; every other type, including icon with another dataType, returns null. Resource paths
     * are the product's install path followed by the relative path from the template.
     */
    public static Object createPosterItem(PGPosterItem item, JigsawData jigsaw, 
    		PGPosterResItem folderItemInfo, int bitmapWidth, int bitmapHeight) {
    	JigsawData.JigsawItemData itemData = null;
    	Object result = null;
    	if ("photo".equals(item.itemType)) {
			// A shape starting with ":" makes a text photo. All colons are stripped, the rest is
			// split on "&", and fields 1 and 2 are the font and the text: ":a&b.ttf&Hi" gives font
			// "b.ttf" and text "Hi". Missing fields are logged, and whatever font was set is then
			// prefixed with the install path.
			if (item.shape != null && item.shape.startsWith(":")) {
				PosterTextPhotoItemData data = new PosterTextPhotoItemData();
				result = data;
				itemData = data;
				String[] splits = item.shape.replaceAll(":", "").split("&");
				try {
					data.setFont(splits[1]);
					data.setText(splits[2]);
				} catch (Exception exception) {
					exception.printStackTrace();
				}
				data.setFont(PGProductResMgr.instance().getPdtInstallPath(folderItemInfo) + data.getFont());
			} else {
				PosterPhotoItemData data = new PosterPhotoItemData();
				result = data;
				itemData = data;
				data.setMaskPath(PGProductResMgr.instance().getPdtInstallPath(folderItemInfo) + item.shape);
			}
			itemData.setRectF(JigsawFactory.layoutItemRect(itemData, jigsaw.getWidth(), 
					jigsaw.getHeight(), item.frame));
			// The filter is "name,opacity": "f1,80" gives filter f1 at opacity 80. If the opacity
			// is missing or not a number, the error is logged and the filter name stays set.
			if (item.filter != null && !"".equals(item.filter)) {
    			try {
    				String[] splits = item.filter.split(",");
    				((PhotoItemData) itemData).setFilter(splits[0]);
					((PhotoItemData) itemData).setOpacity(Integer.parseInt(splits[1]));
				} catch (Exception exception) {
					exception.printStackTrace();
				}
    		}
			((PhotoItemData) itemData).setMirror(!"0".equals(item.horFlip));
			((PhotoItemData) itemData).setTurn(!"0".equals(item.verFlip));
			// A fixed layout clears all four border flags, so these cells do not share their edges
			// with other cells.
			if (jigsaw.getLayoutType() == JigsawData.JigsawLayoutType.fixed) {
                itemData.setLeftBorder(false);
                itemData.setRightBorder(false);
                itemData.setTopBorder(false);
                itemData.setBottomBorder(false);
            }
		} else if ("textModify".equals(item.itemType)) {
			// Poster fonts are matched by key and the last match wins. Without a match the guid
			// stays null, and both shrink steps then leave the text size as computed.
			String fontGuid = null;
			for (PGPosterFont font : folderItemInfo.fonts) {
				if (font.key.equals(item.font)) {
					fontGuid = font.guid;
				}
			}
			return JigsawFactory.createWatermarkTextData(jigsaw.getWidth(), 
					jigsaw.getHeight(), item.frame, item.textColor, item.dataType, item.text, 
					fontGuid, item.charSpacing, item.lineSpacing, bitmapWidth, bitmapHeight,
					item.textOri, item.horAlign, item.verAlign, 3f);
		} else if ("text".equals(item.itemType)) {
			// Only "text" entries get content; other dataType values leave the content unset. The
			// size rate is per mille: a fontSize of "50" gives 0.05, and a null or non-numeric
			// fontSize throws.
			TextItemData data = new TextItemData();
            String text = null;
            if ("text".equals(item.dataType)) {
            	text = JigsawFactory.resolveTextContent(item.dataType, item.text, null,  null);
            	data.setContent(text);
            }
			itemData = data;
			itemData.setRectF(JigsawFactory.layoutItemRect(itemData, jigsaw.getWidth(), 
					jigsaw.getHeight(), item.frame));
			try {
				((TextItemData) itemData).setTextColor(Color.parseColor("#" + item.textColor));
			} catch (Exception exception) {
				exception.printStackTrace();
        	}
			((TextItemData) itemData).setSizeRate(Float.parseFloat(item.fontSize) / 1000);
			int verticalGravity = Gravity.TOP;
			int horizontalGravity = Gravity.LEFT;
            if ("0".equals(item.verAlign)) {
            	verticalGravity = Gravity.TOP;
            } else if ("1".equals(item.verAlign)) {
            	verticalGravity = Gravity.CENTER_VERTICAL;
            } else if ("2".equals(item.verAlign)) {
            	verticalGravity = Gravity.BOTTOM;
            }
            if ("0".equals(item.horAlign)) {
            	horizontalGravity = Gravity.LEFT;
            } else if ("1".equals(item.horAlign)) {
            	horizontalGravity = Gravity.CENTER_HORIZONTAL;
            } else if ("2".equals(item.horAlign)) {
            	horizontalGravity = Gravity.RIGHT;
            } else if ("3".equals(item.horAlign)) {
            	((TextItemData) itemData).setTextJustify(true);
            }
            ((TextItemData) itemData).setGravity(verticalGravity | horizontalGravity);
            return data;
		} else if ("iconModify".equals(item.itemType)) {
			PosterIconItemData data = new PosterIconItemData();
			itemData = data;
	    	itemData.setRectF(JigsawFactory.layoutItemRect(itemData, jigsaw.getWidth(), 
	    			jigsaw.getHeight(), item.frame));
	    	data.setIcon(PGProductResMgr.instance().getPdtInstallPath(folderItemInfo) + item.iconPath);
	    	data.setScale(1f);
			return data;
		} else if ("icon".equals(item.itemType)) {
			// Only "icon" data makes an icon; any other dataType falls through and returns null.
			if ("icon".equals(item.dataType)) {
				IconItemData data = new IconItemData();
				itemData = data;
				itemData.setRectF(JigsawFactory.layoutItemRect(itemData, jigsaw.getWidth(), 
						jigsaw.getHeight(), item.frame));
				data.setIcon(PGProductResMgr.instance().getPdtInstallPath(folderItemInfo) + item.iconPath);
				return data;
			}
		}
    	return result;
    }
    /**
     * Measures one line at the pixel font size derived from baseSize and the bitmap size, adding
     * textWidthOffset for each gap between characters. If it is wider than the frame in pixels,
     * text size and column space shrink to 90% of the fitting ratio. For example, a 500-pixel
     * frame with a 600-pixel line gives scale 0.75: size 0.1 becomes 0.075 and column space 8
     * becomes 6. A null guid leaves everything as it is.
     */
    public static void shrinkTextToWidth(String fontGuid, float baseSize, RectF rect, float bitmapWidth, float bitmapHeight, String lineText, int textWidthOffset, WatermarkTextItemData textItemData) {
    	if (fontGuid == null) {
			return;
		}
        Typeface typeface = PGFontAPI.getInstance().getTypeface(fontGuid);
        Paint paint = new Paint();
        paint.setTypeface(typeface);
        paint.setTextSize(WatermarkTextItemData.getFontSize(baseSize, bitmapWidth, bitmapHeight));
  
        float textWidth = paint.measureText(lineText, 0, lineText.length()) + (lineText.length() - 1) * textWidthOffset;
        if (textWidth > rect.width() * bitmapWidth) {
            float scale = (rect.width() * bitmapWidth / textWidth) * 0.9f;
            textItemData.setTextSize(baseSize * scale);
            textItemData.setColumnSpace(Math.round(scale * textItemData.getColumnSpace()));
        }
    }
    /**
     * For vertical text, the height is the bounds height of the whole string taken once per
     * character, plus textHeightOffset for each gap. If that exceeds the frame height in pixels,
     * text size and line space shrink to 90% of the fitting ratio, the same way as for width.
     */
    public static void shrinkTextToHeight(String fontGuid, float baseSize, RectF rect, float bitmapWidth, float bitmapHeight, String lineText, int textHeightOffset, WatermarkTextItemData textItemData) {
    	if (fontGuid == null) {
			return;
		}
    	Typeface typeface = PGFontAPI.getInstance().getTypeface(fontGuid);
    	Paint paint = new Paint();
    	paint.setTypeface(typeface);
        paint.setTextSize(WatermarkTextItemData.getFontSize(baseSize, bitmapWidth, bitmapHeight));
        Rect textRect = new Rect();
        paint.getTextBounds(lineText, 0, lineText.length(), textRect);
        
        float textHeight = (textRect.height() * lineText.length()) + (lineText.length() - 1) * textHeightOffset;
	    if (textHeight > rect.height() * bitmapHeight) {
	        float scale = (rect.height() * bitmapHeight / textHeight) * 0.9f;
	        textItemData.setTextSize(baseSize * scale);
	        textItemData.setLineSpace(Math.round(scale * textItemData.getLineSpace()));
	    }
	}
    /**
     * The frame centre is the watermark position. Spacing values are per mille of the bitmap: char
     * spacing "10" with weight 3 on a 1080-pixel width gives round(32.4) = 32, and line spacing
     * "20" on 1920 pixels gives 38. Horizontal text ("0") starts at frame height / 1.5 / line
     * count, so a 0.3 frame with 2 lines gives 0.1. Vertical text starts at frame width / 1.8.
     * Both are then shrunk to fit.
     */
    public static WatermarkTextItemData createWatermarkTextData(float jigsawWidth, float jigsawHeight, String frame, String textColor,
            String dataType, String text, String textModifyFont, String textCharSpacing, String textLineSpacing, int bitmapWidth, int bitmapHeight,
            String textOri, String horAlign, String verAlign, float spaceWeight) {
        WatermarkTextItemData textItemData = new WatermarkTextItemData();
        textItemData.setZoom(1f);
        textItemData.setFrameOffsetX(0.03f);
        textItemData.setFrameOffsetY(0.03f);
        RectF rect = layoutItemRect(null, jigsawWidth, jigsawHeight, frame);
        textItemData.setTranslateX(rect.centerX());
        textItemData.setTranslateY(rect.centerY());
        try {
        	textItemData.setTextColor(Color.parseColor("#" + textColor));
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        // 日期，距离，位置，天气，中文文字
        textItemData.setText(JigsawFactory.resolveTextContent(dataType, text, null,  null));
        textItemData.setAutoHide(true);
        textItemData.setFontGuid(textModifyFont);

        textItemData.setColumnSpace(Math.round((Float.parseFloat(textCharSpacing) * spaceWeight) / 1000 * bitmapWidth));
        textItemData.setLineSpace(Math.round(Float.parseFloat(textLineSpacing) / 1000 * bitmapHeight));
        if ("0".equals(textOri)) {
        	textItemData.setDirection(0);
            // Lines are counted from the raw template text, not the resolved one, so date or
            // weather entries are sized by their pattern. This split needs non-null text.
            String[] lines = text.split("\n");
            textItemData.setTextSize(rect.height() / 1.5f / lines.length);
            textItemData.setWidth(rect.width() + WatermarkTextItemData.getFrameOffset(textItemData.getFrameOffsetX(), bitmapWidth, bitmapHeight) / bitmapWidth);
            // Each line is measured at the size left by the previous lines, so the shrinks
            // compound and the final size fits every line measured in turn.
            for (String line : lines) {
                JigsawFactory.shrinkTextToWidth(textModifyFont, textItemData.getTextSize(), rect, bitmapWidth, bitmapHeight, line, textItemData.getColumnSpace(), textItemData);
            }
            // Alignment codes map to the paint alignment and a scale anchor: "0" left, "1" centre,
            // "2" right, "3" fill anchored at centre; other codes leave both unset. Vertical text
            // reads verAlign with the same codes.
            if ("0".equals(horAlign)) {
            	textItemData.setFontAlign(Paint.Align.LEFT.name());
            	textItemData.setScaleType("LEFT");
            } else if ("1".equals(horAlign)) {
            	textItemData.setFontAlign(Paint.Align.CENTER.name());
            	textItemData.setScaleType("CENTER");
            } else if ("2".equals(horAlign)) {
            	textItemData.setFontAlign(Paint.Align.RIGHT.name());
            	textItemData.setScaleType("RIGHT");
            } else if ("3".equals(horAlign)) {
            	textItemData.setFontAlign("FILL");
            	textItemData.setScaleType("CENTER");
            }
        } else {
        	textItemData.setDirection(1);
        	textItemData.setHeight(rect.height() + WatermarkTextItemData.getFrameOffset(textItemData.getFrameOffsetY(), bitmapWidth, bitmapHeight) / bitmapHeight);
        	textItemData.setTextSize(rect.width() / 1.8f);
        	JigsawFactory.shrinkTextToHeight(textModifyFont, textItemData.getTextSize(), rect, bitmapWidth, bitmapHeight, textItemData.getText(), textItemData.getLineSpace(), textItemData);
        	if ("0".equals(verAlign)) {
        		textItemData.setFontAlign(Paint.Align.LEFT.name());
        		textItemData.setScaleType("LEFT");
        	} else if ("1".equals(verAlign)) {
        		textItemData.setFontAlign(Paint.Align.CENTER.name());
        		textItemData.setScaleType("CENTER");
        	} else if ("2".equals(verAlign)) {
        		textItemData.setFontAlign(Paint.Align.RIGHT.name());
        		textItemData.setScaleType("RIGHT");
        	} else if ("3".equals(verAlign)) {
        		textItemData.setFontAlign("FILL");
        		textItemData.setScaleType("CENTER");
        	}
        }
        return textItemData;
    }
    
    /**
     * Goes through every item of every water block. textModify entries become horizontal watermark
     * texts with spacing weight 1, using the water's first font. iconModify entries become icons
     * placed through computeLayoutRect, with the block's width and height as scale strings. Other
     * types are ignored.
     */
    public static void addWaterItems(JigsawData jigsawData, Water water, int viewWidth, int viewHeight, int bitmapWidth, int bitmapHeight) {
    	Water.Data[] datas = water.getData();
        for (int i = 0; i < datas.length; i++) {
        	Water.Data data = datas[i];
            for (int j = 0; j < datas[i].getItems().length; j++) {
            	Water.Item item = data.getItems()[j];
            	if ("textModify".equals(data.getItems()[j].getItemType())) {
            		Water.Font[] fonts = water.getFonts();
            		String fontGuid = null;
        			try {
        				// An empty or missing font list is logged and leaves the guid null, so
        				// those texts skip the shrink steps.
        				fontGuid = fonts[0].getGuid();
        			} catch (Exception exception) {
						exception.printStackTrace();
					}
            		WatermarkTextItemData textItemData = JigsawFactory.createWatermarkTextData(Float.parseFloat(data.getWidth()), 
            				Float.parseFloat(data.getHeight()), item.getFrame(), item.getTextColor(), 
            				item.getDataType(), item.getText(), fontGuid, item.getCharSpacing(), 
            				item.getLineSpacing(), bitmapWidth, bitmapHeight, "0", 
            				item.getHorAlign(), item.getVerAlign(), 1f);
					jigsawData.getJigsawWaterMarkItemDataList().add(textItemData);
				} else if ("iconModify".equals(data.getItems()[j].getItemType())) {
					PosterIconItemData itemData = new PosterIconItemData();
					RectF rect = computeLayoutRect(viewWidth, viewHeight, bitmapWidth, bitmapHeight, 
							item.getFrame(), data.getWidth(), data.getHeight());
			    	itemData.setRectF(rect);
			    	itemData.setIcon(SpliceDataManager.getItemPath(water.getKey(), item.getIcoPath()));
			    	itemData.setScale(1f);
			    	jigsawData.getJigsawItemDataList().add(itemData);
				}
            }
        }
    }
    /**
     * Every page overwrites the jigsaw's size, background, name and layout type, so the last
     * page's values remain, while items from all pages collect in one list. Each item is placed
     * using the jigsaw size set by its own page.
     */
    public static JigsawData createPuzzleJigsaw(PuzzleTemplate puzzleTemplate, int viewWidth, int viewHeight, int bitmapWidth, int bitmapHeight,
    		String location, int distance) {
    	JigsawData jigsaw = new JigsawData();

        jigsaw.setJigsawItemDataList(new ArrayList<>());
        PuzzleTemplate.PuzzlePage[] pages = puzzleTemplate.getPages();
        int locationTextCount = 0;
        for (int i = 0; i < pages.length; i++) {
            PuzzleTemplate.PuzzlePage page = pages[i];
            jigsaw.setWidth(Float.parseFloat(page.getWidth()));
            jigsaw.setHeight(Float.parseFloat(page.getHeight()));
            jigsaw.setBgColor(new JigsawData.BackgroundColor(Color.parseColor("#" + page.getBgColor())));
            jigsaw.setName(puzzleTemplate.getName());
            jigsaw.setLayoutType(JigsawData.JigsawLayoutType.valueOf(page.getLayoutType()));
            for (int j = 0; j < page.getItems().length; j++) {
            	PuzzleTemplate.PuzzleItem puzzleItem = page.getItems()[j];
            	JigsawData.JigsawItemData itemData = null;
            	if ("textModify".equals(puzzleItem.getItemType())) {
            		PuzzleTemplate.PuzzleFont[] fonts = puzzleTemplate.getFonts();
            		String fontGuid = null;
        			try {
        				fontGuid = fonts[0].getGuid();
        			} catch (Exception exception) {
						exception.printStackTrace();
					}
            		WatermarkTextItemData textItemData = JigsawFactory.createWatermarkTextData(Float.parseFloat(page.getWidth()), Float.parseFloat(page.getHeight()), 
            				puzzleItem.getFrame(), puzzleItem.getTextColor(), puzzleItem.getDataType(), puzzleItem.getText(), fontGuid, 
            				puzzleItem.getCharSpacing(), puzzleItem.getLineSpacing(), bitmapWidth, bitmapHeight, "0", 
            				puzzleItem.getHorAlign(), puzzleItem.getVerAlign(), 1f);

            		jigsaw.getJigsawWaterMarkItemDataList().add(textItemData);
            	} else if ("iconModify".equals(puzzleItem.getItemType())) {
            		PosterIconItemData posterIconItemData = new PosterIconItemData();
        			RectF rect = computeLayoutRect(viewWidth, viewHeight, bitmapWidth, bitmapHeight, 
        					puzzleItem.getFrame(), page.getWidth(), page.getHeight());
        			posterIconItemData.setRectF(rect);
        			posterIconItemData.setIcon(PuzzleResourcePath.resolve(puzzleTemplate.getBasePath(), puzzleItem.getIconPath()));
        			posterIconItemData.setScale(1f);
					itemData = posterIconItemData;
					jigsaw.getJigsawItemDataList().add(itemData);
				} else if ("icon".equals(puzzleItem.getItemType())) {
            		if ("icon".equals(page.getItems()[j].getItemType())) {
            			IconItemData data = new IconItemData();
            	        data.setRectF(JigsawFactory.layoutItemRect(data, jigsaw.getWidth(), jigsaw.getHeight(), puzzleItem.getFrame()));
                        data.setIcon(PuzzleResourcePath.resolve(puzzleTemplate.getBasePath(), puzzleItem.getIconPath()));
            			itemData = data;

            			jigsaw.getJigsawItemDataList().add(itemData);
					}
				} else if ("text".equals(puzzleItem.getItemType())) {
					String text;
					// The location text is counted across all pages, so the passed location fills
					// only the first location entry. Later location entries, or all of them when
					// location is null, are dropped here and can be filled later by
					// fillLocationTexts.
					if ("location".equals(puzzleItem.getDataType())) {
						locationTextCount++;
						// 只有第一个位置文本显示传入的位置
						if (location == null || locationTextCount != 1) {
							continue;
						}
						text = location;
					} else {
						text = JigsawFactory.resolveTextContent(puzzleItem.getDataType(), puzzleItem.getText(), null, null);
					}
					// A distance entry is dropped when a distance is known and shows a placeholder
					// string when distance is 0, so fillLocationTexts can add the real distance
					// later.
					if ("distance".equals(puzzleItem.getDataType())) {
						if (distance != 0) {
							continue;
						}
						text = AppEnvironment.getInstance().getString(R.string.whereareyou);
					}
					itemData = JigsawFactory.createTextItem(text, puzzleItem, jigsaw.getWidth(), jigsaw.getHeight());

					jigsaw.getJigsawItemDataList().add(itemData);
            	} else if ("photo".equals(page.getItems()[j].getItemType())) {
					PosterPhotoItemData data = new PosterPhotoItemData();
					data.setMaskPath(PuzzleResourcePath.resolve(puzzleTemplate.getBasePath(), puzzleItem.getMaskPath()));
					data.setRectF(JigsawFactory.layoutItemRect(data, jigsaw.getWidth(), jigsaw.getHeight(), 
							puzzleItem.getFrame()));
					data.setMirror(!"0".equals(puzzleItem.getHorFlip()));
                    data.setTurn(!"0".equals(puzzleItem.getVerFlip()));
                    // As in poster photos, a fixed layout clears all four border flags.
                    if (jigsaw.getLayoutType() == JigsawData.JigsawLayoutType.fixed) {
                        data.setLeftBorder(false);
                        data.setRightBorder(false);
                        data.setTopBorder(false);
                        data.setBottomBorder(false);
                    }
					itemData = data;

					jigsaw.getJigsawItemDataList().add(itemData);
				}
            }
        }
        return jigsaw;
    }
    /**
     * Receives the resolved text of the location entry picked by fillLocationTexts.
     */
    public interface TextCallback {
    	public void onTextReady(String text);
    }
    /**
     * Adds location and distance text items to a jigsaw built by createPuzzleJigsaw, walking
     * location entries in order across all pages. With count 0, the first is reported and added,
     * the second is skipped, and later ones are added. With count 1, the first is skipped, the
     * second is reported and added, and later ones are added. Any other count adds all of them and
     * reports none. Distance entries are added only when distanceText is non-null, with the
     * kilometre suffix appended.
     */
    public static void fillLocationTexts(PuzzleTemplate puzzleTemplate, PGLocation pgLocation, 
    		JigsawData jigsaw, int count, String distanceText, JigsawFactory.TextCallback textCallback) {
    	PuzzleTemplate.PuzzlePage[] pages = puzzleTemplate.getPages();
    	int locationTextCount = 0;
    	
    	for (int i = 0; i < pages.length; i++) {
            PuzzleTemplate.PuzzlePage page = pages[i];
            for (int j = 0; j < page.getItems().length; j++) {
            	PuzzleTemplate.PuzzleItem puzzleItem = page.getItems()[j];
            	TextItemData itemData = null;
            	if ("text".equals(puzzleItem.getItemType()) 
            			&& "location".equals(puzzleItem.getDataType())) {
            		locationTextCount++;
            		if (count == 0 && locationTextCount == 1) {
            			if (textCallback != null) {
            				textCallback.onTextReady(JigsawFactory.resolveTextContent(puzzleItem.getDataType(), puzzleItem.getText(), null, pgLocation));
            			}
            		} else {
            			if (count == 0 && locationTextCount == 2) {
            				continue;
            			}
            			if (count == 1 && locationTextCount == 1) {
            				continue;
            			}
            			if (count == 1 && locationTextCount == 2 && textCallback != null) {
            				textCallback.onTextReady(JigsawFactory.resolveTextContent(puzzleItem.getDataType(), puzzleItem.getText(), null, pgLocation));
            			}
            		}
					// This runs for every location entry that was not skipped, including the one
					// just reported, so the reported text is also added to the jigsaw.
					itemData = JigsawFactory.createTextItem(JigsawFactory.resolveTextContent(puzzleItem.getDataType(), puzzleItem.getText(), null, pgLocation), puzzleItem, jigsaw.getWidth(), 
							jigsaw.getHeight());
					jigsaw.getJigsawItemDataList().add(itemData);
            	} else if ("text".equals(puzzleItem.getItemType()) && "distance".equals(puzzleItem.getDataType()) 
            			&& distanceText != null) {
					itemData = JigsawFactory.createTextItem(distanceText + AppEnvironment.getInstance().getString(R.string.km), puzzleItem, jigsaw.getWidth(), 
							jigsaw.getHeight());
					jigsaw.getJigsawItemDataList().add(itemData);
            	}
            }
    	}
    } 
    
    /**
     * Builds a puzzle text item from text that is already resolved. The size is per mille, so
     * fontSize "40" gives 0.04. Alignment codes follow createJigsawItem, with horAlign "3" turning
     * on justification. A bad color is logged and the default color kept.
     */
    public static TextItemData createTextItem(String text, PuzzleTemplate.PuzzleItem puzzleItem, float jigsawWidth, float jigsawHeight) {
    	TextItemData itemData = new TextItemData();
        itemData.setContent(text);
		itemData.setRectF(JigsawFactory.layoutItemRect(itemData, jigsawWidth, jigsawHeight, puzzleItem.getFrame()));
		try {
			itemData.setTextColor(Color.parseColor("#" + puzzleItem.getTextColor()));
		} catch (Exception exception) {
			exception.printStackTrace();
    	}
		itemData.setSizeRate(Float.parseFloat(puzzleItem.getFontSize()) / 1000);
		int verticalGravity = Gravity.TOP;
		int horizontalGravity = Gravity.LEFT;
        if ("0".equals(puzzleItem.getVerAlign())) {
        	verticalGravity = Gravity.TOP;
        } else if ("1".equals(puzzleItem.getVerAlign())) {
        	verticalGravity = Gravity.CENTER_VERTICAL;
        } else if ("2".equals(puzzleItem.getVerAlign())) {
        	verticalGravity = Gravity.BOTTOM;
        }
        if ("0".equals(puzzleItem.getHorAlign())) {
        	horizontalGravity = Gravity.LEFT;
        } else if ("1".equals(puzzleItem.getHorAlign())) {
        	horizontalGravity = Gravity.CENTER_HORIZONTAL;
        } else if ("2".equals(puzzleItem.getHorAlign())) {
        	horizontalGravity = Gravity.RIGHT;
        } else if ("3".equals(puzzleItem.getHorAlign())) {
        	itemData.setTextJustify(true);
        }
        itemData.setGravity(verticalGravity | horizontalGravity);
        return itemData;
    }
}
