// Stand-in for the SP easy SDK's H5PerformanceListener (an outside SDK that no registry serves):
// receives the performance data a web page reports.
package com.talnero.easysdk.web.view;

public interface H5PerformanceListener {
    void onH5Performance(String data);
}
