/*
 * Upgrades a stored Realm schema from any older version by applying ordered, cumulative steps.
 * Each block runs when the stored version is below its threshold, so a database at version 5 runs
 * the steps for 5 through 18 in sequence. Each step reaches classes through the dynamic schema and
 * relies on earlier steps having already created them.
 */
package com.jalretia.team.Managers.Persistence

import io.realm.DynamicRealm
import io.realm.FieldAttribute
import io.realm.RealmMigration

class RealmMigrationSteps : RealmMigration {
  override fun migrate(realm: DynamicRealm, oldVersion: Long, newVersion: Long) {
    val schema = realm.schema

    val oldVersionInt = oldVersion.toInt()

    // Only a version-0 file gets these fields; version 1 already has them and skips to the next
    // block.
    if(oldVersionInt == 0) {
      schema["Message"]!!
        .addField("kickedBy", String::class.java,null)
      // Boolean::class.java is the primitive boolean class, so expanded starts out required; the
      // chained setNullable lets it hold null, as is done for later Int and Long fields.
      schema["Conversation"]!!
        .addField("name",String::class.java,null)
        .addRealmListField("owners",String::class.java)
        .addField("spaceID",String::class.java,null)
        .addField("expanded",Boolean::class.java,null).setNullable("expanded",true)
    }

    // Equivalent to oldVersion < 2, since version 0 and version 1 files both lack description.
    if(oldVersionInt == 0 || oldVersionInt == 1) {
      schema["Message"]!!
        .addField("description",String::class.java, null)
    }

    if(oldVersionInt < 3) {
      // MessageLink is keyed by messageID, which is marked required so a link row cannot exist
      // without its message ID.
      schema.create("MessageLink")
        .addField("messageID",String::class.java,FieldAttribute.PRIMARY_KEY).setRequired("messageID",true)
        .addField("title",String::class.java, null)
        .addField("description",String::class.java, null)
        .addField("link",String::class.java, null)
        .addField("clickableLink",String::class.java, null)
        .addField("imageURL",String::class.java, null)
        .addField("favIconURL",String::class.java, null)
    }

    if(oldVersionInt < 4) {
      schema["Conversation"]!!
        .addField("silenced",Boolean::class.java, null)
    }

    if(oldVersionInt < 5) {
      schema["Message"]!!
        .addField("uploadProgress",Int::class.java, null).setNullable("uploadProgress",true)
        .addField("uploadStatus",Int::class.java, null).setNullable("uploadStatus",true)
    }

    if(oldVersionInt < 6) {
      // WSRequest has a single field, its text, which is also the primary key, so identical texts
      // cannot be stored twice.
      schema.create("WSRequest")
        .addField("text",String::class.java,FieldAttribute.PRIMARY_KEY).setRequired("text",true)
    }

    if(oldVersionInt < 7) {
      schema["Conversation"]!!.addField("publicUrl",String::class.java, null)
    }

    if(oldVersionInt < 8) {
      // repliedMessage links Message to itself, so a message can point at another stored message.
      schema["Message"]!!.addField("editedDate",Long::class.java, null).setNullable("editedDate",true)
        .addField("forwardedUserUUID",String::class.java, null)
        .addRealmObjectField("repliedMessage", schema["Message"]!!)
    }

    if(oldVersionInt < 9) {
      // Removing silenced drops any values stored since version 4; nothing copies them into
      // notificationStatus.
      schema["Conversation"]!!.removeField("silenced")
        .addField("notificationStatus",String::class.java, null)
    }

    if(oldVersionInt < 10) {
      // renameField keeps the stored conversation values under the new name.
      schema["Message"]!!.addRealmListField("writingUsers", schema["User"]!!)
        .renameField("conversation","conversationUUID")

      schema["Conversation"]!!.addRealmObjectField("isWritingMessage", schema["Message"]!!)
    }

    if(oldVersionInt < 11) {
      schema["Message"]!!.setNullable("isTemporary", false)
    }

    if(oldVersionInt < 12) {
      schema["Conversation"]!!.addField("hasLatestMessage", Boolean::class.java, null)
        .addField("lastClearDate",Long::class.java, null).setNullable("lastClearDate", true)
    }

    if(oldVersionInt < 13) {
      schema["Member"]!!.addField("anonymous", Boolean::class.java, null)
    }

    if(oldVersionInt < 14) {
      // MeetingSession must exist before Meeting lists it, and Meeting must exist before
      // Conversation links to it, so the classes are created in that order.
      val meetingSession = schema.create("MeetingSession")
        .addField("uuid",String::class.java, FieldAttribute.PRIMARY_KEY).setRequired("uuid", true)
        .addField("sessionID",String::class.java, null)
        .addRealmObjectField("user", schema["User"]!!)

      val meeting = schema.create("Meeting")
        .addField("id",String::class.java, FieldAttribute.PRIMARY_KEY).setRequired("id",true)
        .addField("name",String::class.java,null)
        .addField("scheduled",Boolean::class.java,null)
        .addField("conversationID",String::class.java,null)
        .addField("startedAt",Long::class.java, null).setNullable("startedAt",true)
        .addRealmListField("members", meetingSession)


      // ownerMembers replaces the owners string list added at version 0, and the old owner strings
      // are removed without being converted.
      schema["Conversation"]!!
        .addField("meetingRoomHash", String::class.java, null)
        .addRealmObjectField("meeting", meeting)
        .addRealmListField("ownerMembers", schema["Member"]!!)
        .removeField("owners")

      schema["Member"]!!.addField("isOwner", Boolean::class.java, null)
    }

    if (oldVersionInt < 15) {
      schema["User"]!!.addField("isLicensed", Boolean::class.java, null)
    }

    if (oldVersionInt < 16) {
      schema["Message"]!!
        .addField("topic", String::class.java, null)
        .addField("name", String::class.java, null)
    }

    if (oldVersionInt < 17) {
      schema["Conversation"]!!
        .addRealmListField("queuedMembers",schema["Member"]!!)
    }

    if(oldVersionInt < 18) {
      schema["Conversation"]!!.addField("userID",String::class.java, null)
    }

    if(oldVersionInt < 19) {
      schema["Meeting"]!!
        .addField("recorded",Boolean::class.java, null)
        .addField("recordingStartedBy",String::class.java, null)
        .addField("recordingStartedTS",Int::class.java, null).setNullable("recordingStartedTS",true)
    }
  }

  /**
   * Any RealmMigration counts as equal, so Realm configurations that each hold their own instance
   * compare equal; hashCode is constant to stay consistent with equals.
   */
  override fun equals(other: Any?): Boolean{
    return other is RealmMigration
  }

  override fun hashCode(): Int {
    return 1
  }

}
