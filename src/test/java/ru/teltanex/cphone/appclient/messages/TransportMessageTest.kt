/*
 * Checks that TransportMessage's comparator lets a file header offered after fifty parts leave the
 * queue first, with the parts following in the order they were offered.
 */
package ru.teltanex.cphone.appclient.messages

import org.junit.Assert.assertEquals
import org.junit.Test
import ru.teltanex.cphone.appclient.messages.dto.MessageDto
import java.util.concurrent.PriorityBlockingQueue

/** The order in which the transport's sender and receiver queues hand messages on. */
class TransportMessageTest {
    @Test
    fun fileHeaderGoesFirstAndPartsKeepTheOrderTheyCameIn() {
        // PriorityBlockingQueue keeps no arrival order among equal elements, so the parts stay in
        // order only if the comparator ranks them; 10 is just the initial capacity.
        val queue = PriorityBlockingQueue(10, TransportMessage.TransportMessageComparator())
        val parts = (0 until 50).map { message(ActiveMQMessageType.FILE_MESSAGE_V2_PART, "part $it") }
        parts.forEach { queue.offer(it) }
        queue.offer(message(ActiveMQMessageType.FILE_MESSAGE_V2_HEADER, "header"))
        val order = generateSequence { queue.poll() }.map { it.messageDto.id }.toList()
        assertEquals(listOf("header") + parts.map { it.messageDto.id }, order)
    }

    private fun message(type: ActiveMQMessageType, id: String) =
        TransportMessage(MessageDto("1001@xxx").apply { setType(type); this.id = id }, 0)
}
