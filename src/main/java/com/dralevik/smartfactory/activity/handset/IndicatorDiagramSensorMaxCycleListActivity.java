package com.dralevik.smartfactory.activity.handset;

public class IndicatorDiagramSensorMaxCycleListActivity extends com.dralevik.smartfactory.activity.handset.serverside.IndicatorDiagramSensorMaxCycleListActivity {}
