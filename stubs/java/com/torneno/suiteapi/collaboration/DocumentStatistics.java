// Stand-in for the platform: a document's row in a statistics report (id = document id, label = its name).
package com.torneno.suiteapi.collaboration;

public class DocumentStatistics extends StatisticsService.Stat {
    DocumentStatistics(Long id, String label) { super(id, label); }
    public DocumentStatistics(Long id, String label, int count) { super(id, label, count); }
}
