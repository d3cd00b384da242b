/*
 * Runs the Unity player as the app's screen and offers the game native services: Play billing,
 * Google sign-in, sharing, photo picking, device info, a local save file, store review and deep
 * links. Lifecycle and input events are passed on to the UnityPlayer, and results go back through
 * UnitySendMessage, mostly to the "NativeReceiver" object. InitSku must run before GooglePay,
 * QueryOrder or consumeInventory, because it creates billingManager. Purchases reported to Unity
 * are cached in pendingPurchases by order number until consumeInventory consumes them. onCreate
 * sets the static instance and appContext, which the static device-id helpers and getDeviceInfo
 * depend on.
 */
package com.renvovia.hooked.chat.books.samsara;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.billingclient.api.Purchase;
import com.facebook.FacebookSdk;
import com.facebook.applinks.AppLinkData;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.savegame.SavesRestoringPortable;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class UnityPlayerActivity extends Activity {

    //日志标识
    public static String logTag = "choiceLog";

    /**
     * Order number from the latest GooglePay call. Being static, it is what removePendingOrder
     * uses to choose the cache entry to drop.
     */
    static String orderId;
    /**
     * Product id from the latest GooglePay call, passed to saveOrder and to the purchase launch.
     */
    private static String productName;
    //购买中，布尔限制
    static boolean purchaseInProgress;

    //当前activity
    public static UnityPlayerActivity instance;
    /**
     * Set to the activity in onCreate. GetMacAddr and getWifiMac dereference it, so they need
     * onCreate to have run first.
     */
    private static Context appContext;

    /**
     * Null until InitSku runs initBilling. checkSubscriptions and onDestroy test for null.
     * hasNoPendingOrders catches the resulting exception and reports false.
     */
    private BillingManager billingManager;
    //缓存订单
    private HashMap<String, Purchase> pendingPurchases = new HashMap<>();

    /**
     * Copied from Unity in InitSku and passed together with skuTypes to BillingManager.setSkus.
     * Both stay empty arrays until then.
     */
    private String[] skuIds = new String[0]; // skuId
    private String[] skuTypes = new String[0];// sku type

    private Map<Purchase, String> orderByPurchase = new HashMap<>();

    /**
     * Created in startUnity. The lifecycle callbacks null-check it, but the touch, key and
     * generic-motion handlers use it directly.
     */
    protected UnityPlayer unityPlayer; // Don't use this unless you know what you're doing
    private Activity selfActivity = this;
    /**
     * Built with a reference to this activity and handed to the billing manager in initBilling.
     */
    private BillingCallback billingListener = new BillingListener(this);

    //图片选择
    ImageView photoView;

    String fireBaseToken;

    /**
     * Holds the last path segment of a VIEW intent's URI. startUnity and onNewIntent forward it to
     * Unity.
     */
    String deepLink;

    /**
     * Filled by GetMacAddr once the permission check finishes, and reported by getDeviceInfo as
     * "uuid".
     */
    public String deviceUuid;

    /**
     * Appended to getSDPath(), which has no trailing slash, to form the save directory. For
     * example, "/storage/emulated/0" becomes "/storage/emulated/0/p17_save/".
     */
    public String saveDir = "/p17_save/";

    private Handler handler;

    /**
     * Created in onCreate. googleLogin, googleLogout and the request-code-300 branch of
     * onActivityResult all delegate to it.
     */
    GoogleSignInHelper googleSignIn;

    /**
     * Returns an IMEI when READ_PHONE_STATE is granted. If that is denied, comes out empty or
     * throws, it returns whatever getWifiMac gives instead.
     */
    public static  String GetMacAddr() {
        System.out.println("GetMacAddr");
        String macAddres="";
        try {
            TelephonyManager tm = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
            String imei="" ;
            Log.d("Samsara","权限="+ContextCompat.checkSelfPermission(appContext,Manifest.permission.READ_PHONE_STATE));
            // If the manager is missing or the permission is denied, macAddres stays "" and the
            // fallback below runs.
            if(tm !=null && ContextCompat.checkSelfPermission(appContext,Manifest.permission.READ_PHONE_STATE)== PackageManager.PERMISSION_GRANTED) {
                Log.d("Samsara","imei权限许可"+"imei1="+tm.getDeviceId());
                String imei1 = tm.getDeviceId();
                // Chooses the API that exists at this level: getImei per slot on O and later,
                // getDeviceId per slot on M, a single id before that with imei1 set to null.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    imei = tm.getImei(0);
                    imei1 = tm.getImei(1);
                } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    imei = tm.getDeviceId(0);
                    imei1 = tm.getDeviceId(1);
                } else {
                    imei = tm.getDeviceId();
                    imei1 = null;
                }
                //取两个IMEI中较小的一个
                if (TextUtils.isEmpty(imei1) || !TextUtils.isEmpty(imei) && imei.compareTo(imei1) <= 0) {
                    macAddres = imei;
                } else {
                    macAddres = imei1;
                }
                Log.d("Samsara","imei1="+imei);
                Log.d("Samsara","imei2="+imei1);

                Log.d("Samsara","IMEI="+macAddres);
            }


            //兼容MAC方式获取设备唯一识别码
            if(macAddres==null || macAddres.equals("")) {

                macAddres = getWifiMac();
                Log.d("Samsara","WifiMac="+macAddres);

            }


        } catch (Exception lException) {
            Log.d("Samsara", "GetMacAddr  Exception: " + lException.getMessage());
            macAddres = getWifiMac();
        }

        Log.d("Samsara","最终获取设备号="+macAddres);
        return macAddres;

    }
    /**
     * 移除本地缓存的当前订单
     */
    final void removePendingOrder() {
        if(pendingPurchases.containsKey(orderId)){

            pendingPurchases.remove(orderId);
        }

    }




    /**
     * 查询有效订阅数
     */
    final void checkSubscriptions() {
        int activeSubscriptions;
        if (billingManager == null) {
            Log.e("Samsara", "checkSubs: googleBillingUtil is null");
            return;
        }
        activeSubscriptions = billingManager.countActiveSubscriptions(this);

        if (activeSubscriptions == 0) {
            Log.d("Samsara", "有效订阅数:0(无有效订阅)");


        } else if (activeSubscriptions == -1) {

            Log.d("Samsara", "有效订阅数:-1(查询失败)");

        } else {
            Log.d("Samsara", "有效订阅数:" + activeSubscriptions + "(具备有效订阅)");

        }
    }


    /**
     * Returns the Base64 of a SHA digest of the first signing certificate. trim drops the newline
     * that Base64.DEFAULT appends. On any exception it returns the exception message instead, so
     * "keySign" can hold error text.
     */
    private String getKeySign() {
        PackageInfo packageInfo = null;
        String sHA1=null;

        try {
            packageInfo = getPackageManager().getPackageInfo(IoUtil.getPackageName(this),
                    PackageManager.GET_SIGNATURES);
            Signature[] signs = packageInfo.signatures;
            for (Signature sig : signs) {
                MessageDigest digest = MessageDigest.getInstance("SHA");
                digest.update(sig.toByteArray());
                // Later signatures are still digested but ignored, so only the first one counts.
                if (sHA1==null) {
                    sHA1 = Base64.encodeToString(digest.digest(), Base64.DEFAULT).trim();
                }


            }

        }catch(Exception e){
            sHA1 = e.getMessage();
        }
        return sHA1;
    }


    /**
     * Called from Unity. It records the product and order, then launches the purchase only if
     * hasNoPendingOrders returns true. Otherwise unfinished purchases are re-sent to Unity as
     * "Retry" and this purchase is not started.
     */
    public void GooglePay(String productId,String orderid){
        Log.d("Samsara","谷歌充值:准备购买:"+productId+",订单号:"+orderid);
        UnityPlayerActivity.orderId =orderid;
        UnityPlayerActivity.productName =productId;


        purchaseInProgress = true;
        if(hasNoPendingOrders()) {
            Log.d("Samsara", "拉起谷歌充值");
            // Saved with a synchronous commit before launching, so getOrder can recover the order
            // number by product id after the result arrives, even if the process restarted in
            // between.
            saveOrder(UnityPlayerActivity.productName, UnityPlayerActivity.orderId);
            billingManager.launchPurchase(this, UnityPlayerActivity.productName, UnityPlayerActivity.orderId);
        }

    }

    //接收SKU配置
    public void InitSku(String[] skus,String[] skuTypes){

        this.skuIds = Arrays.copyOf(skus, skus.length);
        this.skuTypes = Arrays.copyOf(skuTypes, skuTypes.length);
        initBilling();

    }


    /**
     * The boolean is discarded. What matters is the side effect of sending any unfinished purchase
     * to Unity.
     */
    public void QueryOrder(){
        Log.d("Samsara","谷歌充值:查有无未关闭订单");
        hasNoPendingOrders();
    }

    /**选择图片*/
    public void choosePhoto(String photoType){
        logInfo("选择图片");

        // onActivityResult passes request codes 2 to 4, and onRequestPermissionsResult codes 2 and
        // 3, on to ImagePicker.
        ImagePicker.pickPhoto(photoType);
    }




    /**
     * 关闭未关闭的订单
     */
    public void consumeInventory(String orderNumber){

        try {
            Purchase purchaseSku = pendingPurchases.get(orderNumber);
            if (purchaseSku != null) {
                Log.d("Samsara","purchaseSku ="+purchaseSku.getSku()+" ,order ="+orderNumber);
                billingManager.consume(this,purchaseSku,purchaseSku.getDeveloperPayload());

            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /*
    系统分享，分享链接给好友
     */
    public void shareUrl(String url ,String title,String id){
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT,url);
        if (title != null && !TextUtils.isEmpty(title)) {
            intent.putExtra(Intent.EXTRA_TITLE, title);
        }
        if (id != null && !TextUtils.isEmpty(id)) {
            intent.putExtra(Intent.EXTRA_SUBJECT, id);
        }
        intent.putExtra(Intent.EXTRA_TITLE,title);
        startActivityForResult(Intent.createChooser(intent,"Share to:"),5);

    }


    /**
     * Only ACTION_MULTIPLE is injected here. Ordinary key down and up events reach Unity through
     * onKeyDown and onKeyUp.
     */
    @Override public boolean dispatchKeyEvent(KeyEvent event)
    {
        // Pass key event action to unity for handling input
        // in this way we don't lose input in case of state changes (not instant anymore)
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
            return unityPlayer.injectEvent(event);

        return super.dispatchKeyEvent(event);
    }

    /**
     * Parses the first line of /proc/meminfo. "MemTotal:  3841234 kB" splits into ["MemTotal:",
     * "3841234", "kB"], and 3841234 * 1024L gives 3933423616 bytes. The long multiplier avoids int
     * overflow. Returns 0 on IOException.
     */
    public long getTotalMemory() {
        String memInfoPath = "/proc/meminfo";// 系统内存信息文件
        String firstLine;
        String[] fields;
        long initial_memory = 0;

        try {
            FileReader fileReader = new FileReader(memInfoPath);
            BufferedReader bufferedReader = new BufferedReader(
                    fileReader, 8192);
            firstLine = bufferedReader.readLine();// 读取meminfo第一行，系统总内存大小

            fields = firstLine.split("\\s+");
            for (String num : fields) {
                Log.i(firstLine, num + "\t");
            }

            initial_memory = Integer.parseInt(fields[1]) * 1024L;// 获得系统总内存，单位是KB，乘以1024转换为Byte
            bufferedReader.close();

        } catch (IOException e) {
        }
        return initial_memory;
    }

    /**
     * The static settings must be applied before getInstance and init. The local variable shadows
     * the field, so the field is only set by the final attach call.
     */
    void initBilling(){
        BillingManager.setDebug(true);

        BillingManager.setSkus(skuIds, skuTypes);
        BillingManager.setAutoConnect(false);
        BillingManager billingManager = BillingManager.getInstance();
        billingManager.init(this, billingListener);
        this.billingManager = billingManager.attach(this);

    }


    /**
     * Unity启动方法
     */
    void startUnity(){
        Log.i("Samsara","开始启动Unity");
        unityPlayer = new UnityPlayer(this);
        setContentView(unityPlayer);
        unityPlayer.requestFocus();
        Log.i("Samsara","开始适配");
        UnityPlayer.UnitySendMessage("Runner", "ScreenAdapt", ""+ DeviceVendor.getScreenSize(this)[0]);
        // A null link is sent as an empty string, so Unity always receives SetDeepLink at startup.
        if(deepLink == null){

            deepLink = "";
        }
        Log.i("Samsara","深度链接 = "+deepLink);
        UnityPlayer.UnitySendMessage("NativeReceiver", "SetDeepLink", deepLink);
    }

    /**
     * Builds one JSON object and sends it to NativeReceiver.DeviceInfo. Any exception on the way
     * means nothing is sent at all. It reads through the static instance, which is this activity
     * after onCreate.
     */
    public void getDeviceInfo(){

        JSONObject jsonObj = new JSONObject();
        try {
            //获取系统版本号
            jsonObj.put("systemVersion",Build.VERSION.RELEASE);
            //获取手机型号
            jsonObj.put("model",Build.MODEL);
            //获取手机品牌
            jsonObj.put("brand",Build.BRAND);
            //获取屏幕度量
            DisplayMetrics dm = new DisplayMetrics();
            // getRealMetrics reports the full display, system bars included.
            instance.getWindowManager().getDefaultDisplay().getRealMetrics(dm);


            //获取屏幕长宽
            int screenWidth = dm.widthPixels;
            int screenHeight = dm.heightPixels;

            jsonObj.put("screenWidth",screenWidth);
            jsonObj.put("screenHeight",screenHeight);
            jsonObj.put("screenScale",1);

            //获取apk版本号
            PackageInfo pi = instance.getPackageManager().getPackageInfo(instance.getPackageName(),0);
            String versionName = pi.versionName; //versionName
            int versionCode = pi.versionCode; //versioncode


            jsonObj.put("versionName",versionName);
            jsonObj.put("versionCode",versionCode);

            // "uuid" is always present and is an empty string when no identifier was found.
            if(deviceUuid == null || deviceUuid.equals("")) {
                jsonObj.put("uuid", "");
            }else {
                jsonObj.put("uuid",deviceUuid);
            }
            String iso = CdnResolver.getCarrierName(this);
            // "isp" is left out completely when the carrier name is empty.
            if(!IoUtil.isEmpty(iso)){
                jsonObj.put("isp",iso);
            }

            jsonObj.put("netType",CdnResolver.getNetworkType());
            jsonObj.put("countryCode",CdnResolver.getCountryCode(this));
            jsonObj.put("languageCode",CdnResolver.getLanguageCode());

            jsonObj.put("freeMem",getFreeMemory());
            jsonObj.put("totalMem",getTotalMemory());

            jsonObj.put("keySign",getKeySign());


            Log.d("Samsara","安卓获取手机信息="+jsonObj.toString());
            UnityPlayer.UnitySendMessage("NativeReceiver", "DeviceInfo", jsonObj.toString());

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    public void getFireBaseToken(){

        String token = fireBaseToken;

    }

    /**
     * availMem is in bytes, the same unit as getTotalMemory, so totalMem and freeMem can be
     * compared directly.
     */
    public long getFreeMemory(){
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        return mi.availMem;
    }

    /**
     * Without write permission it returns the app's internal files directory. With it, it returns
     * the external storage root when mounted, otherwise the literal "/sdcard". No result ends in a
     * slash.
     */
    public String getSDPath() {

        if (ContextCompat.checkSelfPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED) {
            return  this.getFilesDir().getPath();
        }

        String path = null;
        //判断sd卡是否存在
        boolean sdCardExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            File sdDir = Environment.getExternalStorageDirectory();//获取跟目录
            path = sdDir.toString();
        } else {
            path = "/sdcard";
        }

        return path;
    }


    /**
     * 谷歌登陆
     */
    public void googleLogin(){
        Log.d("Samsara","准备原生谷歌登陆");
        googleSignIn.signIn();

    }

    /***
     * 谷歌登出
     */

    public void googleLogout(){

        googleSignIn.signOut();

    }

    public void launchAppDetail(String appPackage, String marketPackage) {
        try {
            if (!TextUtils.isEmpty(appPackage)) {
                Uri uri = Uri.parse("market://details?id=" + appPackage);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                if (!TextUtils.isEmpty(marketPackage)) {
                    intent.setPackage(marketPackage);
                }

                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                this.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 载入固化数据
     */
    public String loadSaveData(){

        String path = getSDPath()+ saveDir+"data.txt";

        File file = new File(path);

        try {
            if(file.exists()){

                byte[] fileContent = IoUtil.readFile(file);
                String content = new String(fileContent,"UTF-8");
                return  content;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return  null;
    }

    /**
     * 保存数据到文件
     */
    public void saveData(String key,String data){

        try {

            String path = getSDPath()+ saveDir+"data.txt";

            File file = new File(path);

            if(!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            if(!file.exists()) {
                file.createNewFile();
            }

            byte[] fileContent = IoUtil.readFile(file);
            String content = new String(fileContent,"UTF-8");

            JSONObject savedData;
            try{
                savedData =  new JSONObject(content);
            }catch (Exception e){
                // Content that is not valid JSON is replaced, so any earlier keys in it are lost
                // on this write.
                savedData = new JSONObject();
            }

            savedData.put(key,data);
            Log.d("Samsara","保存到卡上="+savedData.toString());

            // FileOutputStream truncates the file before the new JSON is written.
            OutputStream os = new FileOutputStream(file);
            os.write(savedData.toString().getBytes("UTF-8"));
            os.close();


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        logInfo("onActivityResult requestCode"+requestCode+",resultCode ="+resultCode);
        logInfo("收到回调"+requestCode);
        // Codes 2 and 3 fall through to 4, so all three go to ImagePicker.
        switch (requestCode) {
            case 300://登陆
                // The Task returned from this call is always completed, no need to attach
                // a listener.
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                googleSignIn.handleSignInResult(task);
                break;
            case 2:

            case 3:

            case 4:
                ImagePicker.onActivityResult(requestCode,resultCode,data);
                break;
            //系统分享
            case 5:
                // Sent for request code 5 from shareUrl, whether the user shared or cancelled.
                UnityPlayer.UnitySendMessage("NativeReceiver", "SystemShareResult", "1");
                break;



        }

        // The base class is called after the app's own handling for every request code.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        if(this.unityPlayer != null) {
            this.unityPlayer.configurationChanged(configuration);
        }

    }

    @Override
    protected void onCreate(Bundle bundle) {

        // Runs before every other step, including super.onCreate.
        SavesRestoringPortable.DoSmth(this);

        // Must come before setContentView, which startUnity calls.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(bundle);

        appContext = this;

        instance = this;


        handleIntent(getIntent());
        googleSignIn = new GoogleSignInHelper(this);
        handler = new RotationHandler(this);
        // Below M no permission check runs, so neither deviceUuid nor getDeviceInfo is triggered
        // from onCreate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //权限申请
            checkPermissions(this);
        }

        startUnity();

        //深度链接解析初始化
        FacebookSdk.setAdvertiserIDCollectionEnabled(true);
        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.setAutoInitEnabled(true);
        FacebookSdk.fullyInitialize();

        // The deferred link is fetched in the background and given to DeepLinkHandler with this
        // activity.
        AppLinkData.fetchDeferredAppLinkData(this,new DeepLinkHandler(this));



    }




    @Override
    protected void onDestroy() {
        // The Unity player is destroyed first, then the billing connection is released if InitSku
        // ever created it.
        super.onDestroy();

        if(this.unityPlayer != null) {

            this.unityPlayer.destroy();
        }

        if(this.billingManager != null) {
            this.billingManager.release(this);
        }

    }

    //View的滚轮事件
    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        // Mouse wheel and other generic motion events go only to Unity. Like the key and touch
        // handlers, this assumes startUnity has already run.
        return this.unityPlayer.injectEvent(event);
    }



    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return this.unityPlayer.injectEvent(event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return this.unityPlayer.injectEvent(event);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if(this.unityPlayer != null) {
            this.unityPlayer.lowMemory();
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
       // setIntent makes getIntent return the new intent. Clearing deepLink first means an intent
       // without a VIEW URI does not resend an old link.
       this.setIntent(intent);
       deepLink = null;
       handleIntent(intent);
       if(deepLink != null) {
           UnityPlayer.UnitySendMessage("NativeReceiver", "SetDeepLink", deepLink);
       }
    }

    @Override
    protected void onPause() {
        // Exceptions from pausing are printed and swallowed, so the activity still finishes its
        // pause.
        try {
            super.onPause();
            if(this.unityPlayer != null) {
                this.unityPlayer.pause();
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        Log.d("Samsara","requestCode="+requestCode+",grantResults.length="+grantResults.length);

        // Code 1 comes from checkPermissions. Any non-empty result, granted or denied, fills
        // deviceUuid and sends DeviceInfo, because GetMacAddr checks the phone permission again
        // itself. An empty result array sends nothing.
        if(requestCode == 1){
            for(int i=0;i<grantResults.length;i++){
                Log.d("Samsara","权限permissions["+i+"]="+grantResults[i]);
            }

            if(grantResults.length>0 ){
                this.deviceUuid = GetMacAddr();
                this.getDeviceInfo();
            }

        }else if(requestCode == 2||requestCode == 3){
            ImagePicker.onPermissionResult(requestCode,grantResults);

        }


    }

    @Override
    protected void onResume() {
        try {
            super.onResume();
            if (this.unityPlayer != null) {
                // The inner try lets a player resume failure be logged apart from a failure in
                // super.onResume.
                try{
                    this.unityPlayer.resume();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        if(this.unityPlayer != null) {
            this.unityPlayer.start();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(this.unityPlayer != null) {
            this.unityPlayer.stop();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return this.unityPlayer.injectEvent(event);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Only the critical running level is passed to Unity as low memory. Other levels go only
        // to the base class.
        if (level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL) {
            if(this.unityPlayer != null) {
                this.unityPlayer.lowMemory();
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if(this.unityPlayer != null) {
            this.unityPlayer.windowFocusChanged(hasFocus);
        }

    }

    /**
     * CDN独立线程解析
     */
    public void parseCDNIP(String host){
        Thread cdnMonitor = new Thread(new CdnIpFetcher(this, host));
        cdnMonitor.start();

    }

    public void requestComment(){

        try {
            ReviewManager reviewManager = ReviewManagerFactory.create(this);
            // If requesting the review flow fails, nothing is logged or sent to Unity. The flow is
            // only launched after a successful request.
            reviewManager.requestReviewFlow().addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    // We can get the ReviewInfo object
                    ReviewInfo reviewInfo = task.getResult();
                    reviewManager.launchReviewFlow(UnityPlayerActivity.this, reviewInfo).addOnCompleteListener(task2 -> {

                        Log.e("review","Successful");

                    });
                }
            });

        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * 记录道具名对应的订单号
     */
    public void saveOrder(String productId,String juheOrderNo){
        Log.d("Samsara","谷歌充值:记录道具名: "+ productId +",对应订单号:"+juheOrderNo);
        SharedPreferences sharedPref = this.getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(productId, juheOrderNo);
        editor.commit();

    }

    /**
     * 读取道具名对应的订单号
     */
    public String getOrder(String productId){
        SharedPreferences sharedPref = this.getPreferences(Context.MODE_PRIVATE);
        String juheOrderNo =sharedPref.getString(productId,null);
        Log.d("Samsara","谷歌充值:获取道具:"+ productId +"对应订单号: "+ juheOrderNo);
        return juheOrderNo;
    }

    /**
     * 删除道具名对应的订单号
     */
    public void removeOrder(String productId){
        Log.d("Samsara","谷歌充值:移除道具订单: "+ productId);
        SharedPreferences sharedPref = this.getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.remove(productId);
        editor.commit();

    }


    /**
     * 查有无未关闭订单
     */
    public boolean hasNoPendingOrders(){
        Log.d("Samsara","谷歌充值:查有无未关闭订单");
        try{
        List<Purchase> purchases = billingManager.queryPurchases(this);
        if(purchases != null && purchases.size() > 0) {
            Log.d("Samsara","谷歌充值:purchases.size()="+purchases.size());
            for (Purchase purchase : purchases) {
                Log.d("Samsara","谷歌充值:purchase.getSku()="+purchase.getSku());
                // Skipped inside sendPurchaseResult if this purchase's payload is already cached,
                // but NotifyUnfinishedOrder is still sent.
                sendPurchaseResult(purchase, "Retry", null);

                UnityPlayer.UnitySendMessage("NativeReceiver", "NotifyUnfinishedOrder", "");
                return false;
            }



        }
        Log.d("Samsara","谷歌充值:没有未关闭订单");
        return true;
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    //发送购买结果给Unity
    void sendPurchaseResult(Purchase purchase,String resultType,String centerNo){

        if(centerNo == null){
            centerNo = purchase.getDeveloperPayload();
        }
        // The duplicate check uses the developer payload, while the entry is stored under
        // centerNo.
        if(!pendingPurchases.containsKey(purchase.getDeveloperPayload())) {


            Log.d("Samsara","谷歌充值:centerNo: "+centerNo);

            String orderData =
                    getApplication().getPackageName() + "_###_" +
                            purchase.getOriginalJson() + "_###_" +
                            purchase.getSignature() + "_###_" +
                            centerNo + "_###_" +
                            purchase.getSku() + "_###_" +
                            resultType
                    ;
            pendingPurchases.put(centerNo,purchase);
            UnityPlayer.UnitySendMessage("NativeReceiver", "GooglePayResult", orderData);
        }


    }

    private void handleIntent(Intent intent) {
        if(intent == null) {
            return;
        }

        String action = intent.getAction();
        Uri data = intent.getData();
        if(Intent.ACTION_VIEW.equals(action) && data != null) {
            deepLink = data.getLastPathSegment();
        }


    }

    public static void logInfo(String s){
        Log.i(logTag,s);
    }


    /**
     * Sends "<payload>_###_<sku>_###_Close" to NativeReceiver.PayCloseOrder, or "notClose" in the
     * last field when needPayCloseOrder is true.
     */
    void sendPurchaseStatus(Purchase purchase,boolean needPayCloseOrder){


        Log.d("Samsara","sendCloseOrderToServer getDeveloperPayload: " +purchase.getDeveloperPayload());

        String closeType = "Close";
        if(needPayCloseOrder){
            closeType = "notClose";

        }

        String orderData =
                purchase.getDeveloperPayload() + "_###_" +
                        purchase.getSku() + "_###_" +
                        closeType
                ;

        Log.d("Samsara","sendCloseOrderToServer purchaseData: " +orderData);
        UnityPlayer.UnitySendMessage("NativeReceiver", "PayCloseOrder", orderData);
    }

    /**
     * When the two order numbers differ, all three are reported joined by '#': "A", "B", "C"
     * becomes "A#B#C". A null centerOrderNumber throws.
     */
    public void checkOrderNumber(String centerOrderNumber,String caches,String orderNumber){
        if(centerOrderNumber.equals(caches)){
            Log.d("Samsara","CenterOrderNumber is same");
        }else{
            Log.d("Samsara","CenterOrderNumber different exception");
            UnityPlayer.UnitySendMessage("NativeReceiver", "UploadOrderNumberError", centerOrderNumber+"#"+caches+"#"+orderNumber);

        }

    }

    /**
     * Looks only at the interface named p2p0 and formats its hardware address as uppercase hex
     * pairs joined by colons: bytes 0x0A and 0xFF give "0A:FF". Without it, returns ANDROID_ID cut
     * to at most 30 characters.
     */
    public static String getWifiMac() {
        System.out.println("GetWifiMac");

        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                if (!nif.getName().equalsIgnoreCase("p2p0")) continue;

                byte[] macBytes = nif.getHardwareAddress();
                // An interface without a hardware address is skipped, and the search goes on to
                // the next one.
                if (macBytes == null) {
                    continue;
                }

                StringBuilder mac = new StringBuilder();
                for (byte b : macBytes) {
                    mac.append(String.format("%02X:", b));
                }

                // Drops the colon left after the last byte.
                if (mac.length() > 0) {
                    mac.deleteCharAt(mac.length() - 1);
                }
                return mac.toString();
            }
        } catch (Exception lException) {
            System.out.println("GetWifiMac  Exception: " + lException.getMessage());
        }
        System.out.println("GetWifiMac 2 = " + "");
        //默认获取不到设备号的方法
        String deviceId = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (deviceId.length() > 30) { deviceId = deviceId.substring(0, 30); }
        System.out.println("GetWifiMac 3 = " + deviceId );

        return deviceId;
    }


    /**
     * Sends "<success>_###_<photoType>", for example "true_###_" followed by
     * ImagePicker.photoType.
     */
    public void uploadPhoto(boolean success){

        UnityPlayer.UnitySendMessage("NativeReceiver", "UploadPhoto", success +"_###_"+ImagePicker.photoType);

    }

    /**
     * Requests only missing permissions, with code 1 for onRequestPermissionsResult. Missing write
     * access asks for both storage permissions. If nothing is missing, deviceUuid and DeviceInfo
     * are produced at once, so both paths end in the same two calls.
     */
    public void checkPermissions(Activity activity){
        Log.d("Samsara","准备检测所需权限");
        List<String> needreq_permissions = new ArrayList<>();

        if (ContextCompat.checkSelfPermission(activity,Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            needreq_permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            needreq_permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }else {
            Log.d("Samsara","有SD卡读写权限");
        }

        if (ContextCompat.checkSelfPermission(activity,Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            needreq_permissions.add(Manifest.permission.READ_PHONE_STATE);
        }else {
            Log.d("Samsara","有手机信息读取权限");
        }

        if(needreq_permissions.size()> 0){
            String[] permissions = new String[needreq_permissions.size()];
            needreq_permissions.toArray(permissions);
            ActivityCompat.requestPermissions(activity, permissions, 1);
        }else{

            this.deviceUuid = GetMacAddr();
            this.getDeviceInfo();

        }



    }


}
