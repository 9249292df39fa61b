package app.ipc;

import e3.c_2;

public abstract class TelemetryConstants {
   public static final c_2 clientTelemetry = new c_2("CLIENT_TELEMETRY", 1L);
   /**
    * Lists every telemetry type; currently it holds only clientTelemetry.
    */
   public static final c_2[] telemetryTypes = new c_2[]{clientTelemetry};
}
