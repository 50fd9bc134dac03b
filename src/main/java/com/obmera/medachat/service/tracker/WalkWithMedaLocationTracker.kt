/*
 * A started service that, when created, registers a step-counter sensor listener and then, if fine
 * or coarse location permission is granted, asks the fused location provider for high-accuracy
 * updates delivered on the main looper. Each delivered batch is turned into LocationTrackerModel
 * entries, logged as JSON, and followed by a call to the application's getUserInfo. The location
 * callback is kept in a field only once the permission check passes. That field ties the request
 * made in startLocationUpdates to the removal in onDestroy, while the step listener is
 * unregistered in every case.
 */
package com.obmera.medachat.service.tracker

import android.Manifest
import android.app.Service
import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.IBinder
import androidx.core.content.ContextCompat
import com.obmera.medachat.MedaApplication
import com.obmera.medachat.model.LocationTrackerModel
import com.obmera.medachat.utils.Log
import com.obmera.medachat.utils.toJson
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import okhttp3.MediaType

class WalkWithMedaLocationTracker : Service() {
    override fun onBind(intent: Intent): IBinder {
        TODO("Return the communication channel to the service.")
    }

    /**
     * onCreate runs once per service instance, and onStartCommand is not overridden, so repeated
     * start requests do not register extra listeners or location requests.
     */
    override fun onCreate() {
        Log.d("WWM", "Location tracking service up and running!")
        startLocationUpdates()
    }

    /**
     * Non-null only while location updates have been requested; it stays null when permission was
     * denied, so onDestroy then has nothing to remove.
     */
    private var mLocationCallback: LocationCallback? = null

    /**
     * Both registrations are undone so the system stops delivering sensor and location events to a
     * destroyed service; nulling the field avoids removing the same callback twice.
     */
    override fun onDestroy() {
        (getSystemService(SENSOR_SERVICE) as SensorManager).unregisterListener(mStepsDetector)
        mLocationCallback?.let { LocationServices.getFusedLocationProviderClient(applicationContext).removeLocationUpdates(it) }
        mLocationCallback = null
        super.onDestroy()
    }

    private fun startLocationUpdates() {
        val mFusedLocationClient = LocationServices.getFusedLocationProviderClient(applicationContext)
        // Create the location request to start receiving updates
        val mLocationRequest = LocationRequest.create()
        mLocationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        // Asks for a location every 900 ms, and caps delivery at one every 900 ms at most.
        mLocationRequest.interval = 900L
        mLocationRequest.fastestInterval = 900L

        //getting the number of footsteps
        //From Sensor Manager
        val sensorManager = this.getSystemService(SENSOR_SERVICE) as SensorManager
        // getDefaultSensor returns null on devices without a step counter, in which case
        // registerListener just returns false.
        val stepCount = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER)
        sensorManager.registerListener(mStepsDetector, stepCount, SensorManager.SENSOR_DELAY_NORMAL)

        MedaApplication.INSTANCE.getSharedPreferences("PrefsDefault", MODE_PRIVATE)

        // New location has now been determined
        val locationCallback = object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult) {
                Log.d("WWM", "Location recieved!")
                val locationTrackerModels = mutableListOf<LocationTrackerModel>()
                // A result can hold several locations gathered since the last delivery; each
                // non-null one becomes one model, so a batch of three fixes yields three entries.
                for (location in locationResult.locations) {
                    if (location != null) {
                        locationTrackerModels.add(LocationTrackerModel(location.latitude, location.longitude, location.accuracy, location.time, location.speed, location.bearing))
                    }
                }
                Log.d("WWM", "sending location to tracker ${locationTrackerModels.toJson()}!")

                MedaApplication.INSTANCE.getUserInfo()
            }
        }

        // The request goes ahead if either permission is granted; only when both are denied does
        // it return early, after the step listener is already registered.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Log.d("WWM", "User doesn't have location permission enabled!")
            return;
        }
        Log.d("WWM", "Tracking user location!")
        // Stored before requesting so that onDestroy can always remove exactly the callback that
        // was registered.
        mLocationCallback = locationCallback
        // Passing mainLooper makes onLocationResult run on the main thread.
        mFusedLocationClient.requestLocationUpdates(mLocationRequest, locationCallback, mainLooper)
    }

    /**
     * As a property initializer, this object exists from construction, so it is already non-null
     * when onCreate registers it.
     */
    private val mStepsDetector: SensorEventListener = object : SensorEventListener {
        override fun onSensorChanged(sensorEvent: SensorEvent) {
        }

        override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {
            Log.d("MY_APP", "$sensor - $accuracy")
        }
    }

    /**
     * Media type for UTF-8 JSON bodies; MediaType.parse yields null if the string cannot be
     * parsed.
     */
    val JSONType: MediaType? = MediaType.parse("application/json; charset=utf-8")
}
