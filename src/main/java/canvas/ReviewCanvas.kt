package canvas

import com.altatix.bugreview.PlacedComments
import com.altatix.bugreview.StoryState
import com.altatix.bugreview.requirement.RangeRequirements
import com.altatix.client.response.SneakStory
import com.altatix.client.response.StaticFindingResponse
import com.altatix.codereview.diff.Hunk

/**
 * One range's review laid out: its stories with their states, its changes (path and hunk; a
 * change's number is its index), the draft comments placed on them, and the static findings.
 */
data class ReviewCanvas(
    val diffIdentity: String?,
    val stories: List<Pair<SneakStory, StoryState>>,
    val changes: List<Pair<String, Hunk>>,
    val comments: PlacedComments,
    val findings: List<StaticFindingResponse>,
    val requirements: RangeRequirements?,
)
