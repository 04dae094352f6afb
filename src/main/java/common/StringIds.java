/*
 * Maps the string resources the editor screens use to constants of the same name, read from R.
 * Each constant is a resource id, not the text itself, and must be resolved through a Context.
 */
package common;

import com.gardatix.gardenphotoframes.R;

/**
 * The string resources that the editor screens use, each bound to the aapt-made R field of the
 * same name.
 */
public final class StringIds {
    /**
     * Private, so the class only serves as a holder of constants.
     */
    private StringIds() {
    }

    /**
     * Locked, Unlock and unlock are separate resources; names here that differ only in case, such
     * as Saving and saving, never share an id.
     */
    public static final int Locked = R.string.Locked;
    public static final int Saving = R.string.Saving;
    public static final int Unlock = R.string.Unlock;
    public static final int addTextTitle = R.string.addTextTitle;
    /**
     * Read by Global.showDialogAd as the banner's ad unit id.
     */
    public static final int admob_banner = R.string.admob_banner;
    /**
     * albumName and album_name, like folderName, are separate strings; changing one does not
     * change the others.
     */
    public static final int albumName = R.string.albumName;
    public static final int album_name = R.string.album_name;
    public static final int app_name = R.string.app_name;
    public static final int applied = R.string.applied;
    public static final int apply = R.string.apply;
    /**
     * A second ad unit id resource, distinct from admob_banner; the shown code reads only
     * admob_banner.
     */
    public static final int bannerAdUnitId = R.string.bannerAdUnitId;
    public static final int blue = R.string.blue;
    public static final int cancel = R.string.cancel;
    public static final int choostext = R.string.choostext;
    public static final int christmas = R.string.christmas;
    public static final int colorLabel = R.string.colorLabel;
    public static final int continue_exit = R.string.continue_exit;
    public static final int crop = R.string.crop;
    public static final int dlg_msg = R.string.dlg_msg;
    public static final int dlg_title = R.string.dlg_title;
    public static final int edit_image = R.string.edit_image;
    public static final int effectMessage = R.string.effectMessage;
    public static final int effectProgressMessage = R.string.effectProgressMessage;
    public static final int effectProgressTitle = R.string.effectProgressTitle;
    public static final int effectTitle = R.string.effectTitle;
    /**
     * The exit screens have several overlapping strings (exit, exitTitle, exit_title, exitMessage,
     * exit_dialog_msg, exitpro); each layout or screen reads its own.
     */
    public static final int exit = R.string.exit;
    public static final int exitCancel = R.string.exitCancel;
    public static final int exitConfirm = R.string.exitConfirm;
    public static final int exitMessage = R.string.exitMessage;
    public static final int exitTitle = R.string.exitTitle;
    public static final int exit_dialog_msg = R.string.exit_dialog_msg;
    public static final int exit_title = R.string.exit_title;
    public static final int exitpro = R.string.exitpro;
    public static final int festive = R.string.festive;
    public static final int festive_gift = R.string.festive_gift;
    public static final int folderName = R.string.folderName;
    public static final int fontLabel = R.string.fontLabel;
    public static final int frame_saved = R.string.frame_saved;
    public static final int headerLabel = R.string.headerLabel;
    public static final int imageSaved = R.string.imageSaved;
    public static final int load_image = R.string.load_image;
    public static final int loading = R.string.loading;
    public static final int loadingMessage = R.string.loadingMessage;
    public static final int new_year = R.string.new_year;
    /**
     * no and no_txt, like yes and yes_txt further down, are distinct resources.
     */
    public static final int no = R.string.no;
    public static final int no_txt = R.string.no_txt;
    public static final int ok = R.string.ok;
    public static final int openSettings = R.string.openSettings;
    public static final int permission = R.string.permission;
    public static final int permissionMessage = R.string.permissionMessage;
    public static final int permissionTitle = R.string.permissionTitle;
    public static final int permission_large_description = R.string.permission_large_description;
    public static final int permission_required = R.string.permission_required;
    public static final int premium_message = R.string.premium_message;
    public static final int premium_title = R.string.premium_title;
    /**
     * ps_pick_photo, selectImage, select_image and load_image are four separate prompts.
     */
    public static final int ps_pick_photo = R.string.ps_pick_photo;
    public static final int rateMessage = R.string.rateMessage;
    public static final int rateTitle = R.string.rateTitle;
    public static final int saved = R.string.saved;
    public static final int savedMessage = R.string.savedMessage;
    public static final int saveFailed = R.string.saveFailed;
    /**
     * Distinct from Saving above, and from savingMessage.
     */
    public static final int saving = R.string.saving;
    public static final int savingMessage = R.string.savingMessage;
    public static final int selectImage = R.string.selectImage;
    public static final int select_image = R.string.select_image;
    public static final int settings = R.string.settings;
    public static final int textDialogTitle = R.string.textDialogTitle;
    public static final int textLabel = R.string.textLabel;
    public static final int unlock = R.string.unlock;
    public static final int unlock_btn = R.string.unlock_btn;
    public static final int unlock_tag = R.string.unlock_tag;
    public static final int use_now = R.string.use_now;
    public static final int using_button = R.string.using_button;
    public static final int wait = R.string.wait;
    public static final int yes = R.string.yes;
    public static final int yes_txt = R.string.yes_txt;
    public static final int you_get = R.string.you_get;
}
