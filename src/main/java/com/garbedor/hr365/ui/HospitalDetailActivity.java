package com.garbedor.hr365.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.navi.BaiduMapAppNotSupportNaviException;
import com.baidu.mapapi.navi.BaiduMapNavigation;
import com.baidu.mapapi.navi.NaviPara;
import com.commons.support.db.config.ConfigStore;
import com.garbedor.hr365.R;
import com.garbedor.hr365.api.AppUtils;
import com.garbedor.hr365.entity.Hospital;
import com.garbedor.hr365.ui.base.BaseRequestActivity;
import com.garbedor.hr365.util.CoordinateConverter;
import com.garbedor.hr365.util.ShareUtils;
import com.garbedor.widget.TitleBar;

public class HospitalDetailActivity extends BaseRequestActivity {

    TitleBar titleBar;
    /**
     * Deserialized from the "hospital" extra in initView and then used by the text fields, the
     * map, the dialer and both navigation paths.
     */
    Hospital hospital;
    /**
     * Assigned in showHospitalMap; the lifecycle overrides check it for null before forwarding
     * calls to it.
     */
    MapView mapView;

    /**
     * 百度地图操作监听
     */
    BaiduMap.OnMapClickListener mapClickListener = new BaiduMap.OnMapClickListener() {

        @Override
        public boolean onMapPoiClick(MapPoi poi) {
            // Returning false leaves POI taps unhandled by this listener.
            return false;
        }

        @Override
        public void onMapClick(LatLng latLng) {
            // Map taps only produce a log line; nothing on this screen reacts to them.
            System.out.println("----------->mapClickListener");
        }
    };

    /**
     * Reads the converter's result as "longitude;latitude" and swaps the order for LatLng: for
     * example "120.15;30.28" becomes LatLng(30.28, 120.15).
     */
    private LatLng convertBd09ToGcj02(LatLng bdLatlng) {
        String result = CoordinateConverter.bd09Togcj02(bdLatlng.longitude, bdLatlng.latitude);
        String[] spLatlng = result.split(";");
        double gcjLongitude = Double.valueOf(spLatlng[0]);
        double gcjLatitude = Double.valueOf(spLatlng[1]);
        return new LatLng(gcjLatitude, gcjLongitude);
    }

    private void openAmapRoute(Hospital h) {
        String sourceApplication = "softname";
        String endPoiName = h.getName();
        double endLat = h.getLocation().getLatitude();
        double endLon = h.getLocation().getLongitude();

        LatLng endLatLng = convertBd09ToGcj02(new LatLng(endLat, endLon));

        String startPoiName = "我的位置";
        // The start coordinates are strings stored by the list screen's location callback and are
        // parsed back with Double.valueOf, which throws NumberFormatException on a non-numeric
        // value.
        double startLat = Double.valueOf(ConfigStore.getConfig("lat").getValue());
        double startLon = Double.valueOf(ConfigStore.getConfig("lon").getValue());
        LatLng startLatLng = convertBd09ToGcj02(new LatLng(startLat, startLon));

        String dev = "0";
        String style = "4";
        String startParameter = "androidamap://route?sourceApplication=" + sourceApplication + "&slat=" + startLatLng.latitude + "&slon="
                + startLatLng.longitude + "&sname=" + startPoiName;

        String endParameter = "&dlat=" + endLatLng.latitude + "&dlon=" + endLatLng.longitude + "&dname=" + endPoiName;
        String lastParameter = "&dev=" + dev + "&m=0&t=" + style + "&showType=1";
        String route = startParameter + endParameter + lastParameter;
        Intent intent = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(route));
        intent.setPackage("com.autonavi.minimap");
        startActivity(intent);
    }

    /**
     * The dialog is created before the button listeners are attached so that each listener can
     * dismiss it. When ShareUtils.validateApp rejects a package, a toast is shown and the dialog
     * stays open for the other choice.
     */
    private void showNavigationDialog(final Hospital hospital) {
        // 选择地图
        AlertDialog.Builder builder = new AlertDialog.Builder(HospitalDetailActivity.this);
        final View view = LayoutInflater.from(context).inflate(R.layout.list_map, null);
        builder.setView(view);
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        final Dialog dialog = builder.create();
        view.findViewById(R.id.btn_baidu_map).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (ShareUtils.validateApp(context, "com.baidu.BaiduMap")) {
                    startBaidu(hospital);
                    dialog.dismiss();
                } else {
                    Toast.makeText(context, "您还有没安装百度地图", Toast.LENGTH_SHORT).show();
                }
            }
        });
        view.findViewById(R.id.btn_amap_map).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (ShareUtils.validateApp(context, "com.autonavi.minimap")) {
                    openAmapRoute(hospital);
                    dialog.dismiss();
                } else {
                    Toast.makeText(context, "您还有没安装高德地图", Toast.LENGTH_SHORT).show();
                }
            }
        });
        dialog.show();
    }

    /**
     * A latitude or longitude of exactly 0 counts as no location: the map is hidden and the 导航
     * button removed, but the map setup below still runs on that point.
     */
    private void showHospitalMap(Hospital hospital) {
        double latitude = hospital.getLocation().getLatitude();
        double longitude = hospital.getLocation().getLongitude();
        mapView = (MapView) $(R.id.bmapView);
        if (latitude == 0 || longitude == 0) {
            // 隐藏地图
            mapView.setVisibility(View.GONE);
            titleBar.showTvRightButton(false);
        } else {
            titleBar.showTvRightButton(true);
            mapView.setVisibility(View.VISIBLE);
        }
        View popView = LayoutInflater.from(context).inflate(R.layout.poi_pop_info, null);
        final TextView mTitle = (TextView) popView.findViewById(R.id.tv_title);
        mTitle.setText(hospital.getName());
        // The map height comes from AppUtils.getPoiMapHeight rather than from the layout.
        mapView.getLayoutParams().height = AppUtils.getPoiMapHeight(context);
        mapView.setClickable(true);
        mapView.showZoomControls(false);
        BaiduMap baiduMap = mapView.getMap();
        baiduMap.setOnMapClickListener(mapClickListener);
        baiduMap.getUiSettings().setZoomGesturesEnabled(true);

        // 设定中心点坐标
        LatLng cenpt = new LatLng(latitude, longitude);
        // 定义地图状态
        MapStatus mMapStatus = new MapStatus.Builder().target(cenpt).zoom(16).build();
        // 定义MapStatusUpdate对象，以便描述地图状态将要发生的变化
        MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
        // 改变地图状态
        baiduMap.setMapStatus(mMapStatusUpdate);

        // The same drawable serves as the marker icon and, decoded separately below, as the basis
        // for the popup's offset.
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.ic_poi_icon);
        // 构建MarkerOption，用于在地图上添加Marker
        OverlayOptions option = new MarkerOptions().position(cenpt).icon(bitmap);
        // 在地图上添加Marker，并显示
        baiduMap.addOverlay(option);
        // The bitmap is decoded only to read its pixel height and is recycled right away. The
        // popup's y offset is -(5 + height), which lifts it above the marker: a 48-pixel icon puts
        // the popup 53 pixels above the point.
        Bitmap bt = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_poi_icon);
        int iconHeight = bt.getHeight();
        bt.recycle();
        baiduMap.showInfoWindow(new InfoWindow(popView, cenpt, -(5 + iconHeight)));
    }

    /**
     * Map lifecycle calls are forwarded only after showHospitalMap has assigned mapView.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mapView != null) {
            mapView.onResume();
        }
    }

    @Override
    protected void onPause() {
        if (mapView != null) {
            mapView.onPause();
        }
        super.onPause();
    }

    /**
     * The map is torn down before super.onDestroy, in the same order as onPause.
     */
    @Override
    protected void onDestroy() {
        if (mapView != null) {
            mapView.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public int getViewRes() {
        // The Baidu map SDK must be initialized before a MapView is inflated, so initialization
        // runs here, before the layout that holds bmapView is returned.
        SDKInitializer.initialize(getApplicationContext());
        return R.layout.activity_hospital_detail;
    }

    @Override
    protected void initView() {
        // HospitalListActivity and HospitalSearchResultListActivity put this extra from their item
        // clicks.
        hospital = (Hospital) getIntent().getSerializableExtra("hospital");
        titleBar = getTitleBar();
        titleBar.setTitle("医院详情");
        titleBar.setRightButton("导航", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showNavigationDialog(hospital);
            }
        });

        $(R.id.ll_address);
        TextView name = (TextView) $(R.id.tv_name);
        TextView desc = (TextView) $(R.id.tv_desc);
        TextView address = (TextView) $(R.id.tv_address);
        TextView tel = (TextView) $(R.id.tv_tel);

        name.setText(hospital.getName());
        address.setText(hospital.getAddress());
        // Level and property are joined with a full-width comma.
        desc.setText(hospital.getLevel() + "，" + hospital.getProperty());
        tel.setText(hospital.getTelephone());

        // 显示医院地图位置
        showHospitalMap(hospital);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_tel:
                Uri uri = null;
                // A telephone field that holds several numbers separated by a full-width comma
                // dials only the first: "111，222" opens the dialer with tel:111. ACTION_DIAL only
                // fills in the dialer, and the user still places the call.
                if (hospital.getTelephone().contains("，")) {
                    uri = Uri.parse("tel:" + hospital.getTelephone().split("，")[0]);
                    Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                    context.startActivity(intent);
                    break;
                }

                uri = Uri.parse("tel:" + hospital.getTelephone());
                Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                context.startActivity(intent);
                break;
            case R.id.ll_address:
                showNavigationDialog(hospital);
                break;
            default:
                break;
        }
    }

    /**
     * Unlike openAmapRoute, this passes the hospital's coordinates and the saved position to
     * BaiduMapNavigation without converting them.
     */
    public void startBaidu(Hospital h) {
        // 起点~终点
        double latitude = h.getLocation().getLatitude();
        double longitude = h.getLocation().getLongitude();
        LatLng endPoint = new LatLng(latitude, longitude);
        LatLng startPoint = new LatLng(Double.valueOf(ConfigStore.getConfig("lat").getValue()),
                Double.valueOf(ConfigStore.getConfig("lon").getValue()));
        NaviPara naviPara = new NaviPara();
        naviPara.startPoint = startPoint;
        naviPara.startName = "我的位置";
        naviPara.endPoint = endPoint;
        naviPara.endName = h.getName();
        try {
            BaiduMapNavigation.openBaiduMapNavi(naviPara, this);
        } catch (BaiduMapAppNotSupportNaviException e) {
            // 百度地图版本不支持导航时忽略
        }
    }
}
