// Stand-in for the Bugtags SDK's PipelineListener: told of issues passing the report pipeline (nothing is reported here).
package com.bugtags.library.issue.pipeline;

public interface PipelineListener {
}
