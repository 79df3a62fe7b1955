// Stand-in for net.gotev:uploadservice v4: an upload the server answered with an error status.
package net.gotev.uploadservice.exceptions

import net.gotev.uploadservice.network.ServerResponse

class UploadError(val serverResponse: ServerResponse) :
    Throwable("Upload error: the server answered ${serverResponse.code}")
