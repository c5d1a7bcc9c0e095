/*
 * Stand-in for the Baidu map SDK's route hand-off request: start and end points and names, and the
 * transit strategy (chained setters).
 */
package com.baidu.mapapi.utils.route;

import com.baidu.mapapi.model.LatLng;

public class RouteParaOption {
    public enum EBusStrategyType {
        bus_time_first, bus_transfer_little, bus_walk_little, bus_no_subway, bus_recommend_way
    }

    private LatLng startPoint;
    private String startName;
    private LatLng endPoint;
    private String endName;
    private EBusStrategyType busStrategyType = EBusStrategyType.bus_recommend_way;

    public RouteParaOption startPoint(LatLng startPoint) {
        this.startPoint = startPoint;
        return this;
    }

    public RouteParaOption startName(String startName) {
        this.startName = startName;
        return this;
    }

    public RouteParaOption endPoint(LatLng endPoint) {
        this.endPoint = endPoint;
        return this;
    }

    public RouteParaOption endName(String endName) {
        this.endName = endName;
        return this;
    }

    public RouteParaOption busStrategyType(EBusStrategyType type) {
        this.busStrategyType = type;
        return this;
    }

    public LatLng getStartPoint() {
        return startPoint;
    }

    public String getStartName() {
        return startName;
    }

    public LatLng getEndPoint() {
        return endPoint;
    }

    public String getEndName() {
        return endName;
    }

    public EBusStrategyType getBusStrategyType() {
        return busStrategyType;
    }
}
